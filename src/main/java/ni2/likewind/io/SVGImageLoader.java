package ni2.likewind.io;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;

public class SVGImageLoader {

	/**
	 * 아직 구현되지 않아 항상 null 을 반환한다.
	 */
	public Image load(Device device, String fileName){
		return null;
	}
}
