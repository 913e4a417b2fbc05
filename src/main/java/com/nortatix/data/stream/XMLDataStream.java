package com.nortatix.data.stream;

/**
 * <p>
 * XMLDataStream marks a data stream carrying XML data.
 * It adds nothing to the DataStream interface.
 * </p>
 */
public interface XMLDataStream
    extends DataStream
{
}
