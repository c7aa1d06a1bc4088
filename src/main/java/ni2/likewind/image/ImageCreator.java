package ni2.likewind.image;

import net.sourceforge.jiu.color.promotion.PromotionRGB24;
import net.sourceforge.jiu.color.promotion.PromotionRGB48;
import net.sourceforge.jiu.color.reduction.ReduceRGB;
import net.sourceforge.jiu.data.Gray16Image;
import net.sourceforge.jiu.data.PixelImage;
import net.sourceforge.jiu.data.RGB24Image;
import net.sourceforge.jiu.data.RGB48Image;
import net.sourceforge.jiu.data.RGBIndex;
import net.sourceforge.jiu.ops.ImageToImageOperation;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

/**
 * JIU 의 PixelImage 를 SWT Image 로 변환.
 * 색 변환은 JIU 의 연산에 맡기고, 24비트 RGB 가 된 픽셀만 옮겨 담는다.
 */
public class ImageCreator {

	/**
	 * alpha 의 상위 8비트가 새 이미지의 불투명도가 된다. 0xFF000000 이면 불투명.
	 */
	public static Image convertToSwtImage(PixelImage pi, int alpha) throws Exception{
		// 16비트 회색은 48비트 RGB 로 올리고, 48비트 RGB 는 24비트로 내린다.
		if(pi instanceof Gray16Image) pi = apply(new PromotionRGB48(), pi);
		// ReduceRGB with 8 bits per sample makes every channel fit the 8-bit fields packed below.
		// A 16-bit grey image, promoted to 48-bit RGB above, is also reduced here.
		if(pi instanceof RGB48Image){
			ReduceRGB reduce = new ReduceRGB();
			reduce.setBitsPerSample(8);
			pi = apply(reduce, pi);
		}
		// 흑백, 8비트 회색, 팔레트 이미지는 24비트 RGB 로 올린다.
		if(!(pi instanceof RGB24Image)) pi = apply(new PromotionRGB24(), pi);
		RGB24Image rgb = (RGB24Image)pi;

		// A direct palette with red in bits 16-23, green in bits 8-15 and blue in bits 0-7. This
		// matches the shifts used in setPixel.
		ImageData data = new ImageData(rgb.getWidth(), rgb.getHeight(), 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		// The unsigned shift keeps the top byte positive, so 0xFF000000 gives 255, not -1.
		data.alpha = alpha>>>24;
		for(int y=0; y<data.height; y++){
			for(int x=0; x<data.width; x++){
				data.setPixel(x, y, rgb.getSample(RGBIndex.INDEX_RED, x, y)<<16
					| rgb.getSample(RGBIndex.INDEX_GREEN, x, y)<<8 | rgb.getSample(RGBIndex.INDEX_BLUE, x, y));
			}
		}
		// Display.getCurrent() is null off the UI thread, so this must run on the display's
		// thread.
		return new Image(Display.getCurrent(), data);
	}

	private static PixelImage apply(ImageToImageOperation op, PixelImage pi) throws Exception{
		op.setInputImage(pi);
		op.process();
		// The output replaces the caller's image, which lets the conversions above chain one after
		// another.
		return op.getOutputImage();
	}
}
