package common.svg;

/**
 * The processing of an SVG plan failed.
 */
public class SVGPlanException extends Exception {

    public SVGPlanException(String message, Throwable cause) {
        super(message, cause);
    }
}
