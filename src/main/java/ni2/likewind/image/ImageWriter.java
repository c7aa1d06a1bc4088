/*
 * Saves an SWT Image through SWT's ImageLoader in the format picked from the target file's
 * extension, which the nested enum maps to SWT format constants. The constructor captures the
 * image's ImageData once, so write saves the pixels as they were at construction. write reports
 * the outcome as a boolean instead of throwing.
 */
package ni2.likewind.image;

import net.sourceforge.jiu.codecs.CodecMode;
import net.sourceforge.jiu.codecs.ImageCodec;
import net.sourceforge.jiu.codecs.jpeg.JPEGCodec;
import net.sourceforge.jiu.data.PixelImage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

public class ImageWriter {

	private enum ImageType {

		BMP(SWT.IMAGE_BMP), GIF(SWT.IMAGE_GIF), ICO(SWT.IMAGE_ICO), JPEG(SWT.IMAGE_JPEG),
		PNG(SWT.IMAGE_PNG), RLE(SWT.IMAGE_BMP_RLE);
		int SWT_TYPE;

		private ImageType(int SWT_TYPE){
			this.SWT_TYPE = SWT_TYPE;
		}

		/**
		 * Returns null for an unknown suffix; write then fails on targetType.SWT_TYPE and returns
		 * false.
		 */
		static ImageType typeOf(String fileName){
			// Expects a lower-cased name; the one-argument constructor lowers it first.
			if(fileName.endsWith("bmp")) return BMP;
			if(fileName.endsWith("gif")) return GIF;
			if(fileName.endsWith("ico")) return ICO;
			if(fileName.endsWith("jpeg")) return JPEG;
			if(fileName.endsWith("jpg")) return JPEG;
			if(fileName.endsWith("png")) return PNG;
			if(fileName.endsWith("rle")) return RLE;
			return null;
		}
	}

	private org.eclipse.swt.graphics.ImageLoader loader = new org.eclipse.swt.graphics.ImageLoader();
	private String fileName;
	private ImageType targetType;

	public ImageWriter(String fileName, Image source){
		this(fileName, ImageType.typeOf(fileName.toLowerCase()), source);
	}
	public ImageWriter(String fileName, ImageType targetType, Image source){
		loader.data = new ImageData[]{source.getImageData()};
		this.fileName = fileName;
		this.targetType = targetType;
	}

	public boolean write(){
		boolean result = false;
		try{
			loader.save(fileName, targetType.SWT_TYPE);
			result = true;
		} catch(SWTException e){
			// 이미지 타입이 명확하지 않을 경우 예외 발생.
		} catch(NullPointerException e){
			// 파일 확장자로 이미지 타입을 알 수 없어 대상 타입이 널일때 예외 발생.
		}
		return result;
	}
	
	/**
	 * Reads the file at the given path with JIU and re-encodes it as JPEG over that same path; the
	 * constructor's image, file name and type are not used. Any exception is printed and gives
	 * false.
	 */
	public boolean writeUsingJIU(String fileName){
		boolean result = false;
		try{
			PixelImage pi = net.sourceforge.jiu.codecs.ImageLoader.load(fileName);
			if(pi != null){
				ImageCodec codec = new JPEGCodec();
				codec.setFile(fileName, CodecMode.SAVE);
				codec.setImage(pi);
				codec.process();
				result = true;
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
}
