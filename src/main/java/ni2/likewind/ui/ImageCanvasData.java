/*
 * Holds the shown image, its pixel size and the magnification, and recomputes the scaled sizes
 * whenever the image or magnification changes; clear disposes the image it holds.
 */
package ni2.likewind.ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

public class ImageCanvasData {

	public double magnification = 1.0;
	
	public Image image;
	public int imageWidth, imageHeight;
	public int imageWidthMag, imageHeightMag;
	
	public void setImage(Image image){
		this.image = image;
		setImageSize(image.getBounds());
	}

	public void setImageSize(Rectangle size){
		imageWidth = size.width;
		imageHeight = size.height;
		updateMagnification();
	}
	
	private void updateMagnification(){
		// Truncates toward zero: width 333 at magnification 0.5 gives 166.
		imageWidthMag = (int)(imageWidth*magnification);
		imageHeightMag = (int)(imageHeight*magnification);
	}
	
	public void setMagnification(double mag){
		magnification = mag;
		updateMagnification();
	}

	public void reset(){
		setMagnification(1.0);
	}

	public void clear(){
		if(image!=null){
			image.dispose();
			image = null;
		}
		reset();
	}

	/**
	 * Doubles the magnification with no upper limit; returns false and changes nothing when no
	 * image is set.
	 */
	public boolean zoomIn(){
		if(image!=null){
			setMagnification(magnification*2.0);
			return true;
		}
		return false;
	}

	public boolean zoomOut(){
		if(image!=null){
			setMagnification(magnification*0.5);
			return true;
		}
		return false;
	}
}
