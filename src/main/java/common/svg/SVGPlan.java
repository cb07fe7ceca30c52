package common.svg;

import java.io.OutputStream;
import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for SVG plans.
 */
public abstract class SVGPlan implements SVGPlanConstants {

    /**
     * Gets the version of the SVG plan.
     *
     * @return the version
     */
    @NotNull
    public abstract BigDecimal getVersion();

    /**
     * Whether the plan has been processed.
     *
     * @return if processed
     */
    public abstract boolean isProcessed();

    /**
     * Get the processed SVG data.
     *
     * @return the processed SVG data
     * @exception SVGPlanException the plan processing failed.
     */
    @NotNull
    public abstract byte[] getProcessedSvgData() throws SVGPlanException;

    /**
     * Writes out the processed SVG data to the provided stream.
     *
     * @param out The stream to write the SVG data.
     * @exception SVGPlanException the plan processing failed.
     */
    public abstract void writeProcessedSvgData( @NotNull OutputStream out) throws SVGPlanException;
}
