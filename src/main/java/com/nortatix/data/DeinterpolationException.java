/*
 * Signals a deinterpolation failure as an InvalidDataException subtype, so handlers that catch
 * InvalidDataException also catch it.
 */
package com.nortatix.data;

//==============================================================================

public class DeinterpolationException extends InvalidDataException {
    //--------------------------------------------------------------------------
    //  Construction
    //--------------------------------------------------------------------------
    public DeinterpolationException() {
    }

    public DeinterpolationException(String message) {
        // The message goes to the InvalidDataException constructor; the no-argument form passes
        // none.
        super(message);
    }
}
