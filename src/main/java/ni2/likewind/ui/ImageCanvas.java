/*
 * Shows one image on a double-buffered SWT canvas, either stretched to the canvas or drawn at a
 * viewport offset scaled by the magnification in ImageCanvasData. The nested CanvasListener turns
 * left drags into image scrolling or window moving, middle clicks into maximising, wheel steps
 * into previous or next file, and file drops into opening a file, all through the Wind singleton.
 * Resize events refresh width and height and recentre the image; zoom and load paths update the
 * data, then centre, set layout hints and repaint. setLayoutData must receive GridData before any
 * image is shown, since cropCanvas writes into it.
 */
package ni2.likewind.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class ImageCanvas extends Canvas {

	private ImageCanvasData data = new ImageCanvasData();
	private GridData layoutData;

	/**
	 * viewportX/Y is the canvas position of the image's top-left corner and goes negative when the
	 * image is scrolled past the left or top edge. width and height mirror the canvas size and are
	 * set only on resize.
	 */
	private int viewportX, viewportY, width, height;
	private boolean fitToScreen;

	public ImageCanvas(Composite parent, int style){
		super(parent, style|SWT.DOUBLE_BUFFERED);
		CanvasListener listener = new CanvasListener();
		this.addMouseMoveListener(listener);
		this.addListener(SWT.Resize, listener);
		this.addListener(SWT.MouseWheel, listener);
		this.addListener(SWT.MouseDown, listener);
		this.addListener(SWT.MouseUp, listener);
		this.addPaintListener(listener);

		DropTarget target = new DropTarget(this, DND.DROP_MOVE);
		target.setTransfer(new Transfer[]{FileTransfer.getInstance()});
		target.addDropListener(listener);
	}

	public void setLayoutData(GridData data){
		super.setLayoutData(data);
		layoutData = data;
	}

	/**
	 * True when the image starts at or to the right of and below the canvas origin and its scaled
	 * far edges land exactly on the canvas edges, e.g. a 400x300 scaled image at offset 0,0 in a
	 * 400x300 canvas. mouseDown uses this to choose between moving the window and scrolling.
	 */
	public boolean getCanvasImageSizeMatched(){
		return (viewportX>=0 && viewportY>=0 &&
			(viewportX+data.imageWidthMag)==width &&
			(viewportY+data.imageHeightMag)==height);
	}

	private void drawImage(GC gc){
		if(data.image!=null){
			if(fitToScreen){
				// Fit mode stretches the whole image over the canvas, ignoring the viewport and
				// the aspect ratio.
				gc.drawImage(data.image, 0, 0, data.imageWidth, data.imageHeight, 0, 0, width, height);
				
			} else {
				// A negative viewport means the image is scrolled left or up, so that many screen
				// pixels, divided by the magnification, are skipped from the source; a positive one
				// offsets the destination.
				int
					srcX = (viewportX>=0)? 0: (int)(-viewportX/data.magnification), srcY = (viewportY>=0)? 0: (int)(-viewportY/data.magnification),
					destX = (viewportX<=0)? 0: viewportX, destY = (viewportY<=0)? 0: viewportY,
					// The canvas size in source pixels.
					srcCanvasWidth = (int)(width/data.magnification), srcCanvasHeight = (int)(height/data.magnification),
					srcWidth = (data.imageWidth>=srcCanvasWidth+srcX)? srcCanvasWidth: (data.imageWidth-srcX),
					srcHeight = (data.imageHeight>=srcCanvasHeight+srcY)? srcCanvasHeight: (data.imageHeight-srcY),
					destWidth = (int)(srcWidth*data.magnification), destHeight = (int)(srcHeight*data.magnification);

				if(destX+destWidth>width){
					// Example: destX 100 plus destWidth 600 overflows width 500 by 200; at magnification
					// 2 the source shrinks by 100 pixels.
					int overflow = (destX+destWidth-width);
					srcWidth -= (int)(overflow/data.magnification);
					destWidth -= overflow;
				}
				if(destY+destHeight>height){
					int overflow = (destY+destHeight-height);
					srcHeight -= (int)(overflow/data.magnification);
					destHeight -= overflow;
				}
				gc.drawImage(data.image, srcX, srcY, srcWidth, srcHeight, destX, destY, destWidth, destHeight);
			}
		}
	}

	class CanvasListener implements Listener, DropTargetListener, MouseMoveListener, PaintListener {

		/**
		 * savedX/Y hold the last pointer position of a drag, and windowBounds holds the window's
		 * bounds taken at press time, updated as the window moves.
		 */
		private int savedX, savedY;
		private boolean windowMove, scrollImage;
		private Rectangle windowBounds;

		public void mouseDown(Event e){
			if(e.button==1){
				if(checkImage()){
					savedX = e.x;
					savedY = e.y;
					// When the window is maximised or the image does not fill the canvas exactly,
					// the drag scrolls the image; otherwise it moves the whole window.
					if(Wind.instance.isMaxmized() || !getCanvasImageSizeMatched()){
						scrollImage = true;
					} else {
						windowBounds = Wind.instance.getBounds();
						windowMove = true;
					}
					ImageCanvas.this.setCursor(Wind.CURSOR_GRAB);
				}
			} else if(e.button==2){
				Wind.instance.maxmize();
			}
		}

		public void mouseUp(Event e){
			windowMove = scrollImage = false;
			ImageCanvas.this.setCursor(null);
		}

		public void mouseMove(MouseEvent e){
			if(scrollImage){
				// Keeps at least part of the image on screen: the offset stays below the canvas
				// size and above minus the scaled image size.
				if(viewportX - (savedX - e.x) < width && viewportX - (savedX - e.x) > -data.imageWidthMag){
					viewportX -= (savedX - e.x);
				}
				if(viewportY - (savedY - e.y) < height && viewportY - (savedY - e.y) > -data.imageHeightMag){
					viewportY -= (savedY - e.y);
				}
				savedX = e.x;
				savedY = e.y;
				redraw();

			} else if(windowMove){
				// savedX/Y stay fixed here because the canvas moves with the window, so e.x -
				// savedX is the pointer movement since the last window move.
				windowBounds.x += e.x-savedX;
				windowBounds.y += e.y-savedY;
				Wind.instance.setBounds(windowBounds);
			}
		}

		public void controlResized(Event e){
			Point p = ImageCanvas.this.getSize();
			ImageCanvas.this.width = p.x;
			ImageCanvas.this.height = p.y;
			centerImage();
		}

		public void paintControl(PaintEvent e){
			drawImage(e.gc);
		}

		public void handleEvent(Event e){
			switch(e.type){
			case SWT.Resize:
				controlResized(e);
				break;

			case SWT.MouseUp:
				mouseUp(e);
				break;

			case SWT.MouseDown:
				mouseDown(e);
				break;

			case SWT.MouseWheel:
				// A positive count goes to the previous file; zero or negative goes to the next.
				if(e.count>0) mouseWheelUp(e);
				else mouseWheelDown(e);
				break;
			}
		}

		/**
		 * With no image loaded, a click or wheel step opens the file dialog instead of acting.
		 */
		public boolean checkImage(){
			if(data.image==null){
				Wind.instance.openFileDialog();
				return false;
			}
			return true;
		}

		public void mouseWheelUp(Event e){
			if(checkImage()) Wind.instance.openPreviousFile();
		}

		public void mouseWheelDown(Event e){
			if(checkImage()) Wind.instance.openNextFile();
		}

		// DropTargetListener...
		public void dragEnter(DropTargetEvent event){}
		public void dragLeave(DropTargetEvent event){}
		public void dragOperationChanged(DropTargetEvent event){}
		public void dragOver(DropTargetEvent event){}
		public void drop(DropTargetEvent event){
			for(TransferData data : event.dataTypes){
				if(FileTransfer.getInstance().isSupportedType(data)){
					// Only the first dropped path is opened.
					String[] files = (String[])event.data;
					Wind.instance.openFile(files[0]);
				}
			}
		}
		public void dropAccept(DropTargetEvent event){}
	}

	/**
	 * 줌 배율을 1로 복귀시킨다.
	 */
	public void reset(){
		// Zoom goes back to 1 first, so centring and the layout hints use the unscaled size.
		data.reset();
		centerImage();
		packWithTopWindow();
		redraw();
	}

	/**
	 * 이미지가 캔버스 중앙에 놓이게 한다.
	 */
	private void centerImage(){
		if(data.image!=null){
			// Example: a canvas 500 wide and a scaled image 300 wide give viewportX 100; an image
			// wider than the canvas is pinned to 0, showing its left edge.
			if(width>=data.imageWidthMag) viewportX = (width-data.imageWidthMag)/2;
			if(height>=data.imageHeightMag) viewportY = (height-data.imageHeightMag)/2;
			if(viewportX<0 || data.imageWidthMag>width) viewportX = 0;
			if(viewportY<0 || data.imageHeightMag>height) viewportY = 0;
		}
	}

	private void cropCanvas(){
		// The hints make a later layout pass size the canvas to the scaled image.
		layoutData.widthHint = data.imageWidthMag;
		layoutData.heightHint = data.imageHeightMag;
	}

	public void center(){
		centerImage();
		cropCanvas();
		redraw();
	}

	public void clear(){
		data.clear();
		redraw();
	}

	public void zoomIn(){
		if(data.zoomIn()) packWithTopWindow();
	}

	public void zoomOut(){
		if(data.zoomOut()) packWithTopWindow();
	}

	public boolean getFitToScreen(){
		return fitToScreen;
	}

	public void fitToScreen(){
		// Toggles between stretched and viewport drawing; the viewport and layout hints are left
		// as they were.
		fitToScreen = !fitToScreen;
		redraw();
	}

	private void packWithTopWindow(){
		if(data.magnification>=1.0){ // 축소해서는 pack 하지 않는다.
			cropCanvas();
			// When Wind does not pack the window, the canvas is repainted here instead.
			if(!Wind.instance.tryPack(false)) redraw();
		} else center(); // pack 없이 줄이면 캔버스 가운데에 다시 그린다.
	}

	/**
	 * 이미지를 캔버스에 표시한다.
	 */
	public void showImage(Image image){
		// clear disposes the previously shown image and resets zoom to 1, so the canvas owns each
		// image passed in.
		data.clear();
		data.setImage(image);
		// In fit mode the canvas keeps its current size rather than taking the image's.
		if(!fitToScreen){
			cropCanvas();
		}
		centerImage();
		redraw();
	}

	public Image getImage(){
		return data.image;
	}
}
