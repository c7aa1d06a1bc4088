/*
 * Turns a file path into an SWT Image by trying SWT's own decoder when the name ends in one of its
 * extensions, then the JIU codecs with conversion to SWT, then the first SWT-readable entry in a
 * jar, zip or tar archive. Each step returns null on failure, so the next runs only when the
 * previous produced nothing. SUPPORTED_FILE_TYPES also filters the directory listings in
 * DirectoryCrawler.
 */
package ni2.likewind.image;

import net.sourceforge.jiu.data.PixelImage;

import ni2.likewind.io.SVGImageLoader;
import ni2.likewind.io.VFSImageLoader;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * 이미지 파일을 로딩.
 * SWT native에서 지원하는것이 있고, 지원하지 않는 포멧들에 대한 처리를 JIU 라이브러리를 통해서 수행.
 * 따라서 JIU 의 Image 객체도 임시로 자원을 담아 두었다가, SWT Image 로 다시 변환.
 */
public class ImageLoader {

	public static final String[] SWT_FILE_TYPES = { "bmp", "gif", "ico", "jpeg", "jpg", "png", "rle" };
	
	public static final String[] JIU_FILE_TYPES = { "pbm", "png", "gif", "ras", "pcd", "tiff", "bmp", "iff", "lbm", "psd" };
	
	public static final String[] ARCHIVE_FILE_TYPES = { "jar", "zip", "tar" };
	
	public static final String[] SUPPORTED_FILE_TYPES =
		{ "bmp", "gif", "ico", "iff", "jpeg", "jpg", "lbm", "pbm", "pcd", "pgm", "png", "pnm", "ppm", "psd", "ras", "rle", "tif", "tiff" };
	
	public static final String[] SUPPORTED_FILE_TYPES_EXT = { 
		"*.bmp;*.gif;*.ico;*.iff;*.jpeg;*.jpg;*.lbm;*.pbm;*.pcd;*.pgm;*.png;*.pnm;*.ppm;*.psd;*.ras;*.rle;*.tif;*.tiff",
		"*.bmp",  "*.gif",  "*.ico",  "*.iff",  "*.jpeg",  "*.jpg",  "*.lbm",  "*.pbm",  "*.pcd",  "*.pgm",  "*.png",  "*.pnm",  "*.ppm",  "*.psd",  "*.ras",  "*.rle",  "*.tif",  "*.tiff"
	};
	
	public static Image loadImage(String fileName){
		Image image = loadFromSWT(fileName);
		if(image==null) 	image = loadFromJIU(fileName);
		if(image==null) 	image = loadFromArchive(fileName);
		return image;
	}

	/**
	 * Captured when the class loads; Display.getCurrent() is null unless that happens on a thread
	 * that owns a Display, and every Image built in this class uses this device.
	 */
	private static final Display device = Display.getCurrent();

	public static Image loadFromSWT(String fileName){
		Image image = null;
		try{
			if(canLoadFromSWT(fileName)) image = new Image(device, fileName);
		} catch(SWTException e){
			// SWT 가 읽지 못한 파일은 JIU 와 archive 로 넘긴다.
		}
		return image;
	}
	/**
	 * Matching is case-insensitive on the bare suffix with no dot, so both "a.JPG" and "xjpg"
	 * pass.
	 */
	public static boolean canLoadFromSWT(String fileName){
		fileName = fileName.toLowerCase();
		for(String ext : SWT_FILE_TYPES){
			if(fileName.endsWith(ext)) return true;
		}
		return false;
	}

	public static Image loadFromJIU(String fileName){
		Image image = null;
		try{
			PixelImage pi = net.sourceforge.jiu.codecs.ImageLoader.load(fileName);
			if(pi!=null){
				image = ImageCreator.convertToSwtImage(pi, 0xFF000000);
			}
		} catch(Exception e){
			// Any JIU failure is printed and yields null, so loadImage falls through to the
			// archive step.
			e.printStackTrace();
		}
		return image;
	}

	public static Image loadFromArchive(String fileName){
		Image image = null;
		String lowerFileName = fileName.toLowerCase();
		// At most one of jar, zip and tar can end a name, so at most one archive load runs.
		for(String ext : ARCHIVE_FILE_TYPES){
			if(lowerFileName.endsWith(ext)){
				image = loadFromArchive(fileName, ext);
			}
		}
		return image;
	}
	
	/**
	 * If the VFS classes are absent at runtime, the NoClassDefFoundError is caught and null is
	 * returned instead of the error propagating.
	 */
	public static Image loadFromArchive(String fileName, String ext){
		Image image = null;
		try{
			image = new VFSImageLoader().loadFromArchive(device, fileName, ext);
		} catch(NoClassDefFoundError e){
			System.out.println("ARCHIVE 지원 확장이 필요합니다.");
		}
		return image;
	}
	
	public static Image loadFromSVG(String fileName){
		Image image = null;
		try{
			image = new SVGImageLoader().load(device, fileName);
		} catch(NoClassDefFoundError e){
			System.out.println("ARCHIVE 지원 확장이 필요합니다.");
		}
		return image;
		
	}
}
