package roundtrip;

import java.awt.BasicStroke;
import java.awt.Graphics;

/**
 *     View: Amplitude Decay Over time.
 *
 *  Uses time scaling inherited from {@link InputPanel}.
 */
final class DecayPanel extends InputPanel {

	private static final long serialVersionUID=1L;

	
	DecayPanel() {
	}



	/**
	 * Paint the averaged decay wave, its interpolation line and the mark labels.
	 *
	 * @param g Graphics context
	 */
	
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		// Nothing is drawn without samples or when the decay view is off.
		if (((waveSamples  == null)  || !analysisParams.getViewPanel().isShowDecay())) return;
			
		int decayLineY1;
		int decayLineY2;
		
		int xAvg1;
	
		int yAvgArray1;
		int yAvgArray2;
		double pixelAvg;
		double pixelSum=0;
				
		int yBase;
		int i; //waveform pixel count
	
		int avgStartPixel;
		int avgEndPixel;
		
		int currentAvgSample=0; //sample count for avg array before offset
	
		String yUnits;   // dB Label for log display
		long timeSmps;
		String timeSmpsStr;
		String markDecayStartLabel;
		String markDecayEndLabel;
		String yStr = "";
		
		String markDecayDB;
		double diff;
		double diffPerSec;

	
		if (analysisParams.getViewPanel().isShowDecay())
		{
			
			if (getAnalysisIsStale())
			{
				// Show warning
				g2d.setStroke(new BasicStroke(1));						
				g2d.setColor(ourGUI.getColorSettings().getFFTStalecolor());
				g2d.setFont(ourGUI.getFontSettings().getMessagesFont());
		
				String staleString="Stale";
		
				metrics=g2d.getFontMetrics();
				// The baseline is one line height down so the warning sits fully inside the panel.
				g2d.drawString(staleString, 0, metrics.getHeight() );	
			}
	
				// *using mark 1-2 instead of entire
				
				avgStartPixel=Math.max(mark1Pixels, xWaveBase);
				// The averaged range is clamped to the visible wave area.
				avgEndPixel=Math.min(mark2Pixels, xWaveBase+xWaveWidthPx);
				
				// Linear averages and the input FT are drawn about the zero line; log (dB) values
				// are drawn up from the axis base.
				if (ftDecay==InputFtDecay.INPUT_FT || analysisParams.getDecayPanel().getAvgLinLog().equals(AnalyPanelDecay.DecayLinLog.DECAY_LIN))
				{
					// Center
					yBase=yWaveZeroLine;
				}
				else
				{
					// Log
					yBase=yAxisBase;
				}
			
				
				g2d.setColor(ourGUI.getColorSettings().getAvgWaveColor());
				g2d.setStroke(new BasicStroke());
				
				//initialize first point
				xAvg1=mark1Pixels;
				
				if (analysisParams.getDecayPanel().getAvgWave() != null) {
					
					double[] avgWave=analysisParams.getDecayPanel().getAvgWave();
	
					//If mark 1 lies left of the display, skip the avgWave samples before the display start
					if (mark1Samples < xStartTimeSamples)
					{
						// avgWave index 0 is mark 1; e.g. mark 1 at sample 1000 and display start
						// at 1500 begin at index 500 on the left edge.
						currentAvgSample = (xStartTimeSamples - mark1Samples);
						xAvg1=xWaveBase;		
					}
					
					//copy the first point shown, or the last one if the averaged wave ends before the view
					yAvgArray1=yBase-(int) Math.round( avgWave[Math.min(currentAvgSample, avgWave.length-1)] *scale);
		
					for (i=avgStartPixel; i < avgEndPixel; i++) {
				
						pixelSum=0.0;
						pixelAvg=0.0;
						
						// Each pixel averages samplesPerPixel consecutive samples; indices past
						// the end of avgWave add nothing, yet the divisor stays samplesPerPixel.
						for (int j=currentAvgSample; j<=currentAvgSample+samplesPerPixel-1; j++)
						{
							if (j< avgWave.length)
							{
								pixelSum=pixelSum+avgWave[j];
							}
						}
						
						
						pixelAvg=pixelSum / samplesPerPixel;
						
						if (analysisParams.getDecayPanel().getAvgLinLog().equals(AnalyPanelDecay.DecayLinLog.DECAY_LOG))
						{
							// In log mode values are floored at niceDBLimit.
							double limitedPixelAvg=Math.max(pixelAvg, niceDBLimit);
							//Could be clipped out in GUI, not good
							pixelAvg=limitedPixelAvg;
						}
	
			        	yAvgArray2=yBase-(int) Math.round( pixelAvg *scale);
			     
				        // A vertical segment at one x joins the previous pixel's value to this
				        // one, so steep drops stay continuous.
				        g2d.drawLine(xAvg1, yAvgArray1, xAvg1, yAvgArray2);	
				        
				        // Shift displayed array one pixel
				        yAvgArray1=yAvgArray2;
				        
				        xAvg1++;
				        currentAvgSample=currentAvgSample+samplesPerPixel;
				        
					}
				
				//draw decay interpolation line, but only if either mark is within the display
				if ((mark1Pixels > xWaveBase && mark1Pixels < xWaveBase + xWaveWidthPx )
						|| 
					(mark2Pixels > xWaveBase && mark2Pixels < xWaveBase + xWaveWidthPx ) )
				{

					
					g2d.setColor(ourGUI.getColorSettings().getDecayInterpolationColor());

					//limit line to the display
					int intStartPixel=Math.max(mark1Pixels, xWaveBase);
					int intEndPixel=Math.min(mark2Pixels, xWaveBase+xWaveWidthPx);
						
			        // Both line ends use the same baseline and scale as the average.
			        decayLineY1=yBase-(int) Math.round( analysisParams.getDecayPanel().getDecayIntersect1()*scale);
			        decayLineY2=yBase-(int) Math.round( analysisParams.getDecayPanel().getDecayIntersect2()*scale);
	
			        g2d.drawLine(intStartPixel, decayLineY1, intEndPixel, decayLineY2);
	
	
				}
				
				yUnits="";
				if (analysisParams.getDecayPanel().getAvgLinLog().equals(AnalyPanelDecay.DecayLinLog.DECAY_LOG))
				{
					yUnits="dB";
				}
	
				g2d.setFont(ourGUI.getFontSettings().getMarksFont());
				
				metrics=g2d.getFontMetrics();
			
				if (mark1Pixels >= xWaveBase && mark1Pixels <= xWaveBase + xWaveWidthPx)
				{
					g2d.setColor(ourGUI.getColorSettings().getDecayInterpolationColorFull());
						
					// create mark label
					timeSmps=mark1Samples;
					timeSmpsStr=String.valueOf(timeSmps);
					
					yStr = "";
	
					if (!getAnalysisIsStale()) yStr=String.format("%.3f",avgWave[0]);
					
					markDecayStartLabel=timeSmpsStr + " : " + yStr + yUnits;
					
			        g2d.drawString(markDecayStartLabel, mark1Pixels,yMarksBottom-metrics.getDescent());
				}
			        
				if (mark2Pixels >= xWaveBase && mark2Pixels <= xWaveBase + xWaveWidthPx)
				{
	
					g2d.setColor(ourGUI.getColorSettings().getDecayInterpolationColorFull());
	
					timeSmps=mark2Samples;
					
					timeSmpsStr=String.valueOf(timeSmps);
					
					markDecayDB="diff. not ready";
					markDecayEndLabel = "";
					
					if (!getAnalysisIsStale())
					{
						yStr=String.format("%.3f",avgWave[avgWave.length-1]);
						diff=(avgWave[avgWave.length - 1] - avgWave[0]);
						// The span counts both mark samples; marks 0 and 47999 at 48000 Hz give 1
						// s, so a diff of -30 shows -30 dB/Sec.
						diffPerSec=(diff) / ((((double)mark2Samples-(double)mark1Samples)+1.0)/sampleRate);
						markDecayDB=String.format("%.3f",diff) + yUnits + " " +
									String.format("%.3f", diffPerSec) + yUnits +"/Sec";
						
					}
					markDecayEndLabel=timeSmpsStr + " : " + yStr + yUnits;
				        
				    // Labels are right-aligned to mark 2, stacked three and two line heights above
				    // the bottom.
				    g2d.drawString(markDecayEndLabel, mark2Pixels-metrics.stringWidth(markDecayEndLabel),yMarksBottom - metrics.getHeight() * 3);
				    g2d.drawString(markDecayDB, mark2Pixels-metrics.stringWidth(markDecayDB),yMarksBottom - metrics.getHeight() * 2);
	
					
				}
				}
	
				
			// Finally all done, draw delimiter lines over delimiters
			
			// Draw a span line centered at each mark
			int halfSpanPx=analysisParams.getDecayPanel().getDecaySpan()/2/samplesPerPixel;
				
			
			// mark1
			g2d.setColor(ourGUI.getColorSettings().getMark1Color());
			// Half the decay span in pixels, by integer division; a span of 4800 samples at 10
			// samples per pixel gives 240 px each side.
			int halfSpanLeftPx=Math.max((mark1Pixels-halfSpanPx), xWaveBase);
			int halfSpanRightPx=Math.min(mark1Pixels+halfSpanPx,  xWaveBase + xWaveWidthPx);
			
			if (halfSpanRightPx>=xWaveBase && halfSpanLeftPx <= xWaveBase+xWaveWidthPx)
			{
				g2d.drawLine(halfSpanLeftPx, yMarksTop + metrics.getHeight() * 3
						, halfSpanRightPx, yMarksTop + metrics.getHeight() * 3 );					
			}
			
	
			//mark2
			g2d.setColor(ourGUI.getColorSettings().getMark2Color());
			halfSpanLeftPx=Math.max((mark2Pixels-halfSpanPx), xWaveBase);
	
			halfSpanRightPx=Math.min(mark2Pixels+halfSpanPx,  xWaveBase + xWaveWidthPx);
	
			if (halfSpanLeftPx <= xWaveBase+xWaveWidthPx && halfSpanRightPx >= xWaveBase)
			{
				// The mark 2 span line sits 10 px above the mark 1 line so both stay visible where
				// they overlap.
				g2d.drawLine(halfSpanLeftPx, yMarksTop + metrics.getHeight() * 3-10
						, halfSpanRightPx, yMarksTop + metrics.getHeight() * 3-10);
			}
			
			
		} // end decay mode
	}

	
}
