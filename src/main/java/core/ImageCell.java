/*
 * Paints an element's image, loading it lazily on a background thread that the first paint without
 * an image starts. The loader stores the result on the element, sets the public failed flag and
 * calls refresh so the cell can repaint. Until an image arrives, any key103 text is drawn; after a
 * failure, a broken-image box with a red cross and a name replaces the image.
 */
package core;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.io.File;

public class ImageCell extends SkinComponent implements Runnable {

	/**
	 * Keeps each cell to one loader start, even if later paints still find no image.
	 */
	private boolean loaderStarted = false;
	
	public boolean loading = false;
	public boolean failed  = false;
	
	private Thread loaderThread;
	
	public ImageCell(Element view) {
		super(view);
	}

	public final void startLoader() {
		this.loaderThread = new Thread(this);
		// Minimum priority and daemon status keep loading from competing with the UI or blocking
		// exit.
		this.loaderThread.setPriority(Thread.MIN_PRIORITY);
		this.loaderThread.setDaemon(true);
		this.loaderThread.start();
	}

	public String getSourcePath() {
		return element.getString(key84);		
	}

	public void run() {
		
		this.loading = true;

		String source;
		if ((source = getSourcePath()) != null && source.length() > 0) {
			try {
				element.image = ImageLoader.loadImage(source, this, element.getEntry(key1).kind == 5);
				// AWT reports a width or height of -1 while it is unknown, so either being
				// negative counts as a failure here.
				failed = (element.image == null || element.image.getWidth(null) < 0 || element.image.getHeight(null) < 0);
				element.refresh();
			} catch (Exception e) { }
		}

		this.loading = false;
	}

	public final void paintSkin(Graphics g) {
		
		Dimension size = getSize();
		
		paintBackground(g, 0, 0, size.width, size.height);
		paintImage(g, 0, 0, size.width, size.height);

		if (failed) {
			g.setColor(Color.white);
			g.fillRect(0, 0, size.width, size.height);
			g.setColor(Color.gray);
			g.drawRect(2, 3, 17, 16);
			g.setColor(Color.black);
			g.drawRect(1, 2, 17, 16); 
			
			String alt = null;
			// Kind 5 entries label the box with the file name from the source path, others with
			// the key57 text or nothing.
			if (element.getEntry(key1).kind == 5) {
				alt = new File(element.getString(key84)).getName();
			}
			else {
				alt = element.containsKey(key57) ? element.getString(key57) : "";
			}
			g.drawString(alt, 22, 15);
			g.setColor(Color.red.darker());
			g.drawLine( 5, 5,16,16);
			g.drawLine(16, 5, 5,16);
			g.setColor(Color.red);
			g.drawLine( 4, 5,15,16);
			g.drawLine(15, 5, 4,16);
			return;
		}
		
		if (element.image != null) {
			g.drawImage(element.image, 0, 0, size.width, size.height, this);
			return;
		}
		
		if (!loaderStarted) {
			this.loaderStarted = true;
			startLoader();
		}
		
		String alt;
		if (element.containsKey(key103) && (alt = element.getString(key103)).length() > 0) {
			g.setColor(Color.black);
			g.drawString(alt, 3, 15);
		}
	}
	
	/**
	 * A refresh stops a live loader thread, ending its wait for the image.
	 */
	public void onRefresh() {
		if (this.loaderThread != null && this.loaderThread.isAlive()) {
			this.loaderThread.interrupt();
		}
	}

		
}
