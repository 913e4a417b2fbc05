package com.nortatix.graphics.chart;

import com.nortatix.core.DupNotSupportedError;
import com.nortatix.core.Dupable;
import com.nortatix.data.InvalidDataException;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Hexagonal grid chart.
 * This chart shows a regular, two-dimensional, hexagonal grid.
 */
public class HexGridFactory extends GridFactory {

    /**
     * Alias for the sqrt(3/4).
     */
    protected static final float A = (float) Math.sqrt(3.0f / 4.0f);

    /**
     * Alias for the sqrt(1/3).
     */
    protected static final float R = (float) Math.sqrt(1.0f / 3.0f);

    /**
     * Factor for the ratio between range and domain of the chart.
     */
    protected static final float C = 2 * R / A - 1.0f;

    /**
     * Sine(pi/3) times R.
     */
    protected static final float RX = (float) Math.sin(Math.PI / 3.0) * R;

    /**
     * Cosine(pi/3) times R.
     */
    protected static final float RY = R / 2.0f;

    /**
     * Template hexagon.
     */
    protected static final GeneralPath HEXAGON;

    static {
        // The unit hexagon points up and is centred on the origin, with vertices at (0, ±2/3) and
        // (±0.5, ±1/3), giving width 1 and height 4/3. Scaled by a cell's width and height,
        // adjacent rows overlap by a third of a cell and interlock.
        HEXAGON = new GeneralPath(GeneralPath.WIND_NON_ZERO, 8);
        HEXAGON.moveTo(0.0f, R / A);
        HEXAGON.lineTo(-RX, RY / A);
        HEXAGON.lineTo(-RX, -RY / A);
        HEXAGON.lineTo(0.0f, -R / A);
        HEXAGON.lineTo(RX, -RY / A);
        HEXAGON.lineTo(RX, RY / A);
        HEXAGON.closePath();
    }

    /**
     * Constructs a new hexagon grid.
     */
    public HexGridFactory() {
        super();
    }

    /**
     * Constructs a duplicate of another hexagon grid.
     */
    public HexGridFactory(GridFactory f) {
        super(f);
    }

    protected Chart drawChart(AxisContext context, AxisMetrics metrics, ChartAxes axes, boolean fillGrid,
                              boolean drawAxes, boolean drawLabel, boolean drawGrid, Chart chart, int[] steps,
                              int level) throws InvalidDataException {

        // Adjust plot offsets to hexagonal grid
        float[] size = metrics.getPlotSize();
        float[] m;
        for (int i = 0; i < 2; i++) {
            // Half the margin goes before the first cell on each axis. This must happen before the
            // superclass builds the cell rectangle from the plot offset.
            m = computeHexagonMargin(i, size[i], steps[i], level);
            metrics.setPlotOffset(i, m[0] / 2.0f);
        }

        return super.drawChart(context, metrics, axes, fillGrid, drawAxes, drawLabel, drawGrid, chart, steps, level);

    }

    public Dupable dup() throws DupNotSupportedError {
        return new HexGridFactory(this);
    }

    protected Shape createCellShape(Rectangle2D rect, int[] steps, int level) {
        // Scales the unit hexagon to one cell; level is not used.
        return createHexagon((float) (rect.getWidth() / steps[0]), (float) (rect.getHeight() / steps[1]));
    }

    protected Point2D getCellPoint(int i, int j, Rectangle2D rect, int[] steps, int level) {
        // Levels below 1 are treated as 1.
        if (level < 1) {
            level = 1;
        }
        int level2 = 2 * level;
        // As j grows, k runs from 0 up to level and back, and the horizontal shift is v = (k + 1 -
        // level/2) / 2 of a cell. With level 1, even rows sit 0.25 and odd rows 0.75 of a cell
        // across.
        int k = j % level2;
        if (k > level) {
            k = level2 - k;
        }
        double v = (k + 1 - level * 0.5) * 0.5;
        return new Point2D.Double(rect.getX() + rect.getWidth() * (i + v) / steps[0], rect.getY() + rect.getHeight()
                * (j + 0.5) / steps[1]);
    }

    /**
     * Computes the required margins for hexagonal grids.
     * Returns the offset from margin to first plot point, and the plotting
     * cell size in points.
     */
    public static float[] computeHexagonMargin(int axis, float total, float steps, int level) {
        // Example on the y axis: c = 1/3, total 300 and 3 steps give offset 30 and cell 90. On the
        // x axis with level 1: c = 0.5, total 350 and 3 steps give offset 50 and cell 100.
        float c = axis == 0 ? (level * 0.5f) : C;
        float offset = total * c / (steps + c);
        float cellsize = (total - offset) / steps;
        return new float[] {offset, cellsize};
    }

    public static Shape createHexagon(float rx, float ry) {
        AffineTransform m = AffineTransform.getScaleInstance(rx, ry);
        // createTransformedShape returns a new shape, so the shared template is never altered.
        return HEXAGON.createTransformedShape(m);
    }

}
