/*
 * Writes chart data as a table into the chart's string buffer, while subclasses supply the actual
 * markup through abstract hooks for the table, body, rows, header and data cells, column
 * declarations and text. For each axes entry, renderTableChart reads category and value axis
 * styling, declares one column per visible leaf value channel via emitColumn, and builds the
 * optional value-axis title row and one header row per nesting level (through emitHeader) into
 * side buffers. It then writes one body row per stream tuple: a category label cell plus leaf
 * cells from emitCell. The header buffers go above or below the data rows depending on whether the
 * value axis is on top. The code calls next() on channel renders after each leaf cell, and on the
 * category and fallback renders after each row, so emission order decides which call sees which
 * render state.
 */
package com.nortatix.graphics.chart;

import com.nortatix.core.MIMETypes;
import com.nortatix.core.Strings;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.TupleData;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;
import com.nortatix.data.stream.DataStream;

import java.awt.Font;
import java.awt.Paint;
import java.awt.Stroke;
import java.util.Iterator;
import java.util.Map;

public abstract class AbstractTableRenderer implements MIMETypes, TableRenderer{
    /**
     * Flattens a value recursively into one table cell per leaf, so a tuple of two scalars yields
     * two adjacent cells. A leaf takes its colors, font and alignment from the channel's render
     * first and falls back to plotRender for each null, while an alignment of 0 counts as unset.
     */
    protected void emitCell(StringBuffer chart,
    		DataValue cell,
    		ChannelAttributes c,
    		PlotRenderAttributes plotRender,
    		Number gap,
    		Paint catGridColor,
    		Stroke catGridStroke,
    		Paint valGridColor,
    		Stroke valGridStroke,
    		boolean top,
    		boolean left){

    	if( cell instanceof TupleData ){
    		TupleData tuple = (TupleData) cell;
    		int maxn = tuple.size();
    		for( int n = 0; n < maxn; n++ ){
                    // Here element n is paired with sub-channel n by position, whereas emitHeader
                    // looks sub-channels up by the element type's ID.
                    ChannelAttributes tmpChan = c != null ? c.getSubChannel(n) : null;
                    emitCell(chart,
                    		tuple.getValue(n),
                    		tmpChan,
                    		plotRender,
                    		gap,
                    		catGridColor,
                    		catGridStroke,
                    		valGridColor,
                    		valGridStroke,
                    		top,
                    		left);
    		}
    	}else{
            Paint bgColor = null;
            Paint fgColor = null;
            Font font = null;
            int align = 0;
            if( c != null ){
                DataRenderAttributes render = c.getRender();
                if( render != null ){
                    bgColor = render.getPaint(4);
                    fgColor = render.getColor(3,false);
                    font = render.getFont(3,false);
                    align = render.getAlignment(3,false);
                    // This advances the channel render once per emitted leaf cell, and only after
                    // its styling has been read for this cell.
                    render.next();
                }
            }
            if( bgColor == null ){
                bgColor = plotRender.getPaint(4);
            }
            if( fgColor == null ){
                fgColor = plotRender.getColor(3,false);
            }
            if( font == null ){
                font = plotRender.getFont(3,false);
            }
            if( align == 0 ){
                align = plotRender.getAlignment(3,false);
            }
    		String tmpStr = Strings.nullify(cell);

    		String tmpStr2;

    		// In order, the four boolean arguments mean category grid on, value axis on top, value
    		// grid off and category axis on the left, so implementations must read them by
    		// position rather than by the declared parameter names.
    		tmpStr2 = startDataCell(
    				fgColor,
    				bgColor,
    				font,
    				align,
    				gap,
    				catGridColor,catGridStroke,true, // always have category axis grid
    				top,
    				valGridColor,valGridStroke,false, // never have value axis grid
    				left);
    		chart.append(tmpStr2);
    		chart.append(characters(tmpStr));
    		chart.append(endDataCell());
    	}

    }

    /**
     * Declares the output columns for one value channel and returns how many leaf columns it
     * produced, starting at index col. A hidden channel yields 0. A tuple splits its share evenly
     * among its elements, recursively: a share of 0.25 over a 2-tuple whose second element is
     * itself a 2-tuple gives 0.125, 0.0625 and 0.0625.
     */
    protected int emitColumn(StringBuffer chart,
    		Type dataType,
    		ChannelAttributes c,
    		int col,
    		Number width,
    		float share,
    		Number resolution){
    	int span = 0;
    	if( c == null || !c.isHiddenDefault() ) {
                if( dataType instanceof TupleType ){
                    TupleType tt = (TupleType)dataType;
                    int maxn = tt.getSize();
                    share = share / maxn;
                    for( int n = 0; n < maxn; n++ ){
                        ChannelAttributes tmpChan = c != null ? c.getSubChannel(n) : null;
    				// Passing col+span gives each nested leaf the next consecutive column index
    				// after the leaves already declared.
    				span += emitColumn(chart,tt.getType(n),tmpChan,col+span,width,share,resolution);
    			}
    		}else{
    			chart.append(column(col,width,share,resolution));
    			span++;
    		}
    	}
		return span;
	}

	/**
	 * Emits this channel's part of one header row and returns the number of visible leaf columns
	 * beneath it. The parameter level is the row's index minus this node's nesting depth. Worked
	 * example for a value channel that is a 2-tuple of leaves: on row 0 the leaves run at level -1
	 * and emit nothing, and the tuple emits its title spanning 2. On row 1 the leaves run at level
	 * 0 and each emits its own title, while the tuple runs at level 1 and emits nothing. A
	 * top-level plain leaf emits its title on row 0 and a blank spacer on row 1.
	 */
	protected int emitHeader(int level,
			StringBuffer chart,
			Type dataType,
			ChannelAttributes c,
			Paint bgColor,
			Paint fgColor,
			Font font,
			int align,
			Number gap,
			Paint lineColor,
			Stroke lineStroke,
			Paint gridColor,
			Stroke gridStroke,
			boolean top,
			boolean left)
	{
		int span = 0;

                String title = null;
                boolean hidden = false;
                if( c != null ){
                    title = c.getName();
                    hidden = c.isHiddenDefault();
                }
                if( !hidden ) {
                    if( title == null ){
                        // When the channel gives no name, the title comes from the type's "name"
                        // metadata, and it may still stay null.
                        title = dataType != null ? (String) dataType.getMetaData("name") : null;
                    }

                    if( dataType instanceof TupleType ){

                        TupleType tt = (TupleType)dataType;
                        for( int n = 0, maxn = tt.getSize(); n < maxn; n++ ){
                            String id = tt.getType(n).getID();
                            // Sub-channels are found by the element type's ID here, unlike the
                            // positional lookup used in emitCell and emitColumn.
                            ChannelAttributes tmpChan = c != null ? c.getSubChannel(id) : null;
                            span += emitHeader(level-1,
                                            chart,
                                            tt.getType(n),
                                            tmpChan,
                                            bgColor,
                                            fgColor,
                                            font,
                                            align,
                                            gap,
                                            lineColor,
                                            lineStroke,
                                            gridColor,
                                            gridStroke,
                                            top,
                                            left);
                        }
                    }else{
                        // A leaf reached with level above 0 is shallower than this header row, so
                        // a one-column spacer fills its slot in that row.
                        if( level > 0 ) {
                            String spacer = startHeaderCell(
                                    1,
                                    1,
                                    bgColor,
                                    fgColor,
                                    font,
                                    align,
                                    gap,
                                    lineColor,
                                    lineStroke,
                                    true, // left row header
                                    top,
                                    gridColor,
                                    gridStroke,
                                    false, // never have value axis grid
                                    left);
                            chart.append(spacer);
                            // A non-breaking space is written so the spacer cell has content.
                            chart.append('\u00a0');
                            chart.append(endHeaderCell());
                        }
                        span++;
                    }

                    // This cell is written after any recursion so that span already covers every
                    // visible leaf below, which makes the title stretch across them.
                    if( level == 0 ){
                        String tmpStr2 = startHeaderCell(
                                span,
                                1,
                                bgColor,
                                fgColor,
                                font,
                                align,
                                gap,
                                lineColor,
                                lineStroke,
                                true, // left row header
                                top,
                                gridColor,
                                gridStroke,
                                false, // category axis grid done at row data
                                left);

                        chart.append(tmpStr2);
                        chart.append(characters(title));
                        chart.append(endHeaderCell());
                    }
			}

			return span;
		}

    /**
     * The hooks below return markup fragments that renderTableChart and the emit methods append in
     * nesting order: table, column declarations, body, rows, then cells.
     */
    protected abstract String startDataCell(
                Paint fgColor,
                Paint bgColor,
                Font font,
                int align,
                Number gap,
                Paint catGridColor,
                Stroke catGridStroke,
                boolean left,
                boolean top,
                Paint valGridColor,
                Stroke valGridStroke,
                boolean right,
                boolean bottom);
    protected abstract String endDataCell();

	protected abstract String startHeaderCell(
                int span,
                int depth,
                Paint bgColor,
                Paint fgColor,
                Font font,
                int align,
                Number gap,
                Paint lineColor,
                Stroke lineStroke,
                boolean left,
                boolean top,
                Paint gridColor,
                Stroke gridStroke,
                boolean catGridSkip,
                boolean right);
	protected abstract String endHeaderCell();

	protected abstract String startTable(
                Paint paint,
                Paint backPaint,
                Stroke backStroke);
	protected abstract String endTable();

	protected abstract String startBody();
	protected abstract String endBody();

	protected abstract String startRow();
	protected abstract String endRow();

	protected abstract String column(
                int col,
                Number width,
                float share,
                Number resolution);

	/**
	 * Converts cell and title text for output, and may be handed a null title from emitHeader.
	 */
	protected abstract String characters(
                String chars);

	/**
	 * Requires a StringBufferChart and throws InvalidDataException otherwise. It appends one
	 * complete table per axes entry to the same buffer and returns the given chart.
	 */
	public Chart renderTableChart(ChartAttributes attr,
                ChartData data,
                Chart outputChart)
	throws InvalidDataException
	{
		Iterator i;

		if( !(outputChart instanceof StringBufferChart)){
			throw new InvalidDataException(
					"AbtractTableRenderer:renderTableChart:Invalid chart:" +
					outputChart);
		}
		StringBuffer chart = ((StringBufferChart) outputChart).getBuffer();

		String title;

		ChartFactory.isMultiSeriesMode(data,attr);

		Number width = attr.getWidth();
		Number resolution = outputChart.getResolution();

		for( i = attr.getAxes().iterator(); i.hasNext(); ){
			ChartAxes axes = (ChartAxes) i.next();

			ChartAxis catAxis = axes.getAxis(0);
			ChartAxis valAxis = axes.getAxis(1);
			PlotRenderAttributes plot = axes.getPlot();

			BackRenderAttributes backRender = attr.getBack();
			Paint background = backRender.getColor(1);
			Paint backPaint = backRender.getPaint(1);
			Stroke backStroke = backRender.getStroke(1);

			// fall back data render attributes
			String fallbackDataFormat = plot.getDataFormat();
			// Supplies default styling for leaf cells and the category label background, and is
			// advanced once per data row.
			PlotRenderAttributes fallbackChanRender = new PlotRenderAttributes(null,plot);
			
			AxisRenderAttributes catAxisRender = new AxisRenderAttributes(null,catAxis.getRender());
			Paint catAxisLineColor = catAxisRender.getColor(1);
			Stroke catAxisLineStroke = catAxisRender.getStroke(1);
			Paint catAxisGridColor = catAxisRender.getColor(2);
			Stroke catAxisGridStroke = catAxisRender.getStroke(2);
			
			Boolean catAxisGrid = catAxis.hasGridLines();
			boolean catAxisLeft = !catAxis.isOppositeDefault();
			boolean catAxisReverse = catAxis.isReversedDefault();
			boolean catAxisMuted = catAxis.isSilentDefault();
			Number catGap = catAxis.getGap();
			// A grid stroke is kept only when grid lines are explicitly on, and
			// ChartFactory.STROKE is used if none is configured. Otherwise the stroke is null,
			// both when gridlines are off and when they are unset.
			if( catAxisGrid != null && catAxisGrid.booleanValue() ){
				if( catAxisGridStroke == null ){
					catAxisGridStroke = ChartFactory.STROKE;
				}
			}else{
				catAxisGridStroke = null;
			}
			

			AxisRenderAttributes valAxisRender = valAxis.getRender();
			Paint valAxisColor = valAxisRender.getColor(3);
			Paint valAxisPaint = valAxisRender.getPaint(3);
			Font valAxisFont = valAxisRender.getFont(3);
			int valAxisAlign = valAxisRender.getAlignment(3);
			Paint valAxisLineColor = valAxisRender.getColor(1);
			Stroke valAxisLineStroke = valAxisRender.getStroke(1);
			
			Paint valAxisGridColor = valAxisRender.getColor(2);
			Stroke valAxisGridStroke = valAxisRender.getStroke(2);
			
			Boolean valAxisGrid = valAxis.hasGridLines();
			boolean valAxisTop = !valAxis.isOppositeDefault();
			boolean valAxisReverse = valAxis.isReversedDefault();
			boolean valAxisMuted = valAxis.isSilentDefault();
			Number valGap = valAxis.getGap();
			if( valAxisGrid != null && valAxisGrid.booleanValue() ){
				if( valAxisGridStroke == null ){
					valAxisGridStroke = ChartFactory.STROKE;
				}
			}else{
				valAxisGridStroke = null;
			}
			
			
			
			if( chart == null ) chart = new StringBuffer();

			// The category axis reverse flag decides the order in which rows come out of the
			// stream.
			DataStream dataStream = data.getStream(catAxisReverse);

			TupleType schema = (TupleType) dataStream.getType();
			attr.getContentType();

			int cols,valCols,depth,col,row;

			// Header rows are numbered 0 through depth, so depth+1 rows are emitted and the
			// category title cell spans all of them.
			depth = schema.getMaxDepth() - 1;

			String dataGroup = axes.getDataGroup();
			Map chanAttr = axes.getPlot().getChannelAttributes();
            int labelChan = data.getTypeIndex("label",dataGroup,chanAttr);
            int[] valueCols = data.getTypeIndexes("value",dataGroup,chanAttr);
			data.getTypeIndexes("color",dataGroup,chanAttr);
			data.getTypeIndexes("paint", dataGroup, chanAttr);
			
			// cols is the last value-channel index and valCols is the count. Reversal maps index c
			// to cols - c.
			cols = valueCols.length - 1;
			valCols = valueCols.length;

			ChannelAttributes valueAttr[] = new ChannelAttributes[valCols];
			for( col = 0; col <= cols; col++ ){
				Type tmpType = schema.getType(valueCols[col]);
				String tmpId = tmpType != null ? tmpType.getID() : null;
				// If a type has no ID or no map entry, the slot stays null, and later code then
				// treats that channel as visible and styled only by the plot fallback.
				valueAttr[col] = tmpId != null ? (ChannelAttributes)chanAttr.get(tmpId) : null;
				if( valueAttr[col] != null ){
					valueAttr[col] = new ChannelAttributes(valueAttr[col],valueAttr[col].getDefaults());
				}
			}

			Type labelType = schema.getType(labelChan);
			if( labelType != null ){
				// Label values are formatted through a dup() of the schema's label type that
				// carries the category axis label format.
				labelType = (Type)labelType.dup();
                                labelType.setFormat(catAxis.getLabelFormat());
			}

			//attributed types
			Type valueTypes[] = new Type[valCols];
			// The format chosen is the channel render's data format, or the plot's data format if
			// that is null.
			for( col = 0; col <= cols; col++ ){
				valueTypes[col] = (Type)schema.getType(valueCols[col]).dup();
				String defaultDataFormat = null;
				DataRenderAttributes tmpRender = valueAttr[col] != null ? valueAttr[col].getRender() : null;
				if( tmpRender != null ){
					defaultDataFormat = tmpRender.getDataFormat();
				}
				if( defaultDataFormat == null ){
					defaultDataFormat = fallbackDataFormat;
				}
				valueTypes[col].setFormat(defaultDataFormat);
			}

			//initialize the table chart
			String tmpStr;

			chart.append( startTable(background,backPaint,backStroke) );

			col = 0;
			// Value columns start at index 1 when a visible category column sits on the left, and
			// at 0 otherwise.
			int offset = !catAxisMuted && catAxisLeft ? 1 : 0;
			int span = 0;
			// The category column and each top-level value channel take equal shares: with 3 value
			// channels each gets 0.25, and a 2-tuple channel gives 0.125 per leaf.
			float share = 1.0F / (valCols + 1);
			String catAxisSide;
			// This is used only when the category column is on the left. The right-hand column is
			// built after the value loop, once span holds the value column count.
			catAxisSide = catAxisMuted ? "" : column(catAxisLeft ? 0 : span,
						width,
						share,
						resolution);
			if( catAxisLeft ) chart.append(catAxisSide);
			for( ; col < valCols; col++ ){
				// The same reversed index mapping is used in the header and data loops, so
				// headers, column declarations and cells stay aligned.
				int tmpCol = valAxisReverse ? cols - col : col;		
				span += emitColumn(chart,schema.getType(valueCols[tmpCol]),valueAttr[tmpCol],offset + span,width,share,resolution);
			}
			if( !catAxisLeft ) chart.append(catAxisMuted ? "" : column(span, width, share, resolution));

			// Header rows are collected separately so they can be placed before or after the data
			// rows once valAxisTop is known.
			StringBuffer categoryTitle = new StringBuffer();
			StringBuffer definitionTitle = new StringBuffer();

			// With a muted value axis both header buffers stay empty, so the table has no header
			// rows.
			if( !valAxisMuted ){
				// output title
				String tmpStr3 = valAxis.getTitleText();
				if( tmpStr3 != null && tmpStr3.length() > 0 ){
					String spacerSide;
					if( catAxisMuted ){
						spacerSide = "";
					}else{
						// This empty cell pads the value-axis title row over the category column.
						title = startHeaderCell(
								1,
								1,
								null,
								null,
								null,
								0,
								null,
								catAxisLineColor,
								catAxisLineStroke,
								false,
								catAxisLeft,
								null,null,
								false,false) + characters("") + endHeaderCell();
						spacerSide =title;
					}

					Paint tmpColor = valAxisRender.getColor(5);
					Paint tmpPaint = valAxisRender.getPaint(5);
					Font tmpFont = valAxisRender.getFont(5);
					int tmpAlign = valAxisRender.getAlignment(5);

					definitionTitle.append(startRow());
					if( catAxisLeft ) definitionTitle.append(spacerSide);
					// The value-axis title spans span, which is every visible leaf value column.
					definitionTitle.append(startHeaderCell(
                                                   span,
                                                   1,
                                                   tmpColor,
                                                   tmpPaint,
                                                   tmpFont,
                                                   tmpAlign,
                                                   null,
                                                   null,
                                                   null,
                                                   false,
                                                   false,
                                                   null,
                                                   null,
                                                   false,
                                                   false
                                                   ));
					definitionTitle.append(characters(tmpStr3));
					definitionTitle.append(endHeaderCell());
					if( !catAxisLeft ) definitionTitle.append(spacerSide);
					definitionTitle.append(endRow());
				}

				if( catAxisMuted ){
					tmpStr = "";
				}else{
					Paint tmpColor = catAxisRender.getColor(5);
					Paint tmpPaint = catAxisRender.getPaint(5);
					Font tmpFont = catAxisRender.getFont(5);
					int tmpAlign = catAxisRender.getAlignment(5);
					title = catAxis.getTitleText();
					if( title == null ){
						// look in domain types meta data
						title = labelType != null ?
											Strings.nullify(labelType.getMetaData("name")) :
											null;
					}
					if( title == null ) title = "";

					// This single category title cell spans all depth+1 header rows.
					tmpStr = startHeaderCell(1,depth+1,tmpColor,tmpPaint,tmpFont,tmpAlign,
                                                catGap,valAxisLineColor,valAxisLineStroke,
                                                true,valAxisTop,
                                                catAxisLineColor,catAxisLineStroke,
                                                false,catAxisLeft) + characters(title) + endHeaderCell();
				}

				for( col = 0; col <= depth; col++ ){
					// tmpCol is the row level passed to emitHeader. A reversed category axis emits
					// the deepest row first.
					int tmpCol = catAxisReverse ? depth - col : col;
					// Only the first header row emitted carries the category title, since it
					// spans all header rows.
					tmpStr3 = col == 0 ? tmpStr : "";
					Paint tmpColor2 = null;
					Stroke tmpStroke2 = null;
					// Only the deepest header row gets the value axis line color and stroke.
					if( tmpCol == depth ){
						tmpColor2 = valAxisLineColor;
						tmpStroke2 = valAxisLineStroke;
					}
					categoryTitle.append(startRow());
					// output header cell
					if( catAxisLeft ) categoryTitle.append(tmpStr3);
					// Here row counts value channels across one header row.
					for( row = 0; row < valCols; row++ ){
						int tmpCol2 = valAxisReverse ? cols - row : row;
						emitHeader(tmpCol,
							categoryTitle,
							schema.getType(valueCols[tmpCol2]),
							valueAttr[tmpCol2],
							valAxisColor,
							valAxisPaint,
							valAxisFont,
							valAxisAlign,
							valGap,
							tmpColor2,
							tmpStroke2,
							valAxisGridColor,
							valAxisGridStroke,
							valAxisTop,
							catAxisLeft);
					}
					if( !catAxisLeft ) categoryTitle.append(tmpStr3);
					categoryTitle.append(endRow());
				}
			}

			// output data

			chart.append(startBody());

			// On top, the rows go value title, header rows, then data. Otherwise the data comes
			// first, then the header rows and then the title, which mirrors that order below.
			if( valAxisTop ){
				chart.append(definitionTitle.toString());
				chart.append(categoryTitle.toString());
			}

			for( row = 0; dataStream.hasNext(); row++ ){
				TupleData tup = (TupleData)dataStream.next();

				chart.append(startRow());
				String tmpStr3;
				if( catAxisMuted ){
					tmpStr3 = "";
				}else{
					if( labelType != null ){
						DataValue tmpValue = tup.getValue(labelChan);
						tmpStr = Strings.nullify(labelType.toData(tmpValue));
					}else{
						// Without a label type the rows are numbered from 1, so the third tuple is
						// labelled "3".
						tmpStr = "" + (row + 1);
					}

					Paint tmpColor = catAxisRender.getColor(3);
					Paint tmpPaint = catAxisRender.getPaint(3);
					Font tmpFont = catAxisRender.getFont(3);
					int tmpAlign = catAxisRender.getAlignment(3);
					// The category label background falls back to the plot's default cell paint.
					if( tmpPaint == null ){
						tmpPaint = fallbackChanRender.getPaint(4);
					}

					tmpStr3 = startHeaderCell(1,1,
                                                  tmpColor,
                                                  tmpPaint,
                                                  tmpFont,
                                                  tmpAlign,
                                                  catGap,
                                                  catAxisLineColor,
                                                  catAxisLineStroke,
                                                  false, // cat row ruled on value axis
                                                  catAxisLeft,
                                                  catAxisGridColor,
                                                  catAxisGridStroke,
                                                  true,
                                                  valAxisTop) + characters(tmpStr) + endHeaderCell();
				}
				if( catAxisLeft ) chart.append(tmpStr3);
				for( col = 0; col < valCols; col++ ){
					int tmpCol = valAxisReverse ? cols - col : col;
					boolean hidden = false;
					// Hidden channels are skipped here, just as emitColumn and emitHeader give
					// them zero width, which keeps the row aligned with the headers.
					if( valueAttr[tmpCol] != null ) hidden = valueAttr[tmpCol].isHiddenDefault();
					if( !hidden ) {
						DataValue cell = tup.getValue(valueCols[tmpCol]);
						// The value is first converted through its formatted type, and emitCell
						// splits a tuple result into several cells.
						emitCell(chart,valueTypes[tmpCol].toData(cell),valueAttr[tmpCol],fallbackChanRender,valGap,catAxisGridColor,catAxisGridStroke,valAxisGridColor,valAxisGridStroke,valAxisTop,catAxisLeft);
					}
				}
				if( !catAxisLeft ) chart.append(tmpStr3);
				chart.append(endRow());

                                // These per-row next() calls run even when the category axis is
                                // muted.
                                catAxisRender.next();
                                fallbackChanRender.next();
			}

			if( !valAxisTop ){
				chart.append(categoryTitle.toString());
				chart.append(definitionTitle.toString());
			}

			chart.append( endBody() );

			chart.append( endTable() );
		}
		return outputChart;
	}

}
