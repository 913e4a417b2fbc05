/*
 * Turns chart attributes and data into a table chart, starting from a passed chart; bad data
 * raises InvalidDataException.
 */
package com.nortatix.graphics.chart;

import com.nortatix.data.InvalidDataException;

public interface
  TableRenderer
{
    Chart
        renderTableChart(
            ChartAttributes
                chart_attributes,
            ChartData
                data,
            Chart
                chart)
        throws InvalidDataException;
}
