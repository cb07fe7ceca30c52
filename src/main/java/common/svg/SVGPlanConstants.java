package common.svg;

/**
 * Constants of SVG plans.
 */
public interface SVGPlanConstants {
}
