/*
 * Checks that ImageLoader.loadImage turns small netpbm files, written to a temporary folder, into
 * SWT image data with the right size and colours, and that it returns null for a file it cannot
 * read as an image. Each file holds one pixel row, so assertPixels can check every pixel through
 * the palette of the returned data.
 */
package ni2.likewind.image;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import ni2.likewind.ui.Wind;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageLoaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void display(){
		// Wind makes the display that ImageLoader captures when it loads; its window is not needed.
		new Wind();
		Display.getCurrent().getShells()[0].dispose();
	}

	private ImageData load(String name, String content) throws Exception{
		File file = folder.newFile(name);
		// ISO-8859-1 maps each char below 256 to exactly one byte, so the escaped char in the P4
		// text lands in the file as a single raw byte.
		Files.write(file.toPath(), content.getBytes("ISO-8859-1"));
		return ImageLoader.loadImage(file.getPath()).getImageData();
	}

	private void assertPixels(ImageData data, RGB... pixels){
		assertEquals(pixels.length, data.width);
		assertEquals(1, data.height);
		for(int x=0; x<pixels.length; x++)
			assertEquals(pixels[x], data.palette.getRGB(data.getPixel(x, 0)));
	}

	@Test
	public void jiuImagesKeepTheirSizeAndColours() throws Exception{
		RGB black = new RGB(0, 0, 0), white = new RGB(255, 255, 255), grey = new RGB(128, 128, 128);
		// Binary P4: JIU reads an ASCII P1 with black and white swapped.
		assertPixels(load("a.pbm", "P4\n2 1\n\u0080"), black, white);
		assertPixels(load("a.pgm", "P2\n3 1\n255\n0 128 255\n"), black, grey, white);
		assertPixels(load("a.ppm", "P3\n2 1\n255\n255 0 0  0 128 255\n"), new RGB(255, 0, 0), new RGB(0, 128, 255));
		// 32896 is 128 times 257, so this 16-bit grey scales down to the same 128 as the 8-bit
		// file above.
		assertPixels(load("b.pgm", "P2\n3 1\n65535\n0 32896 65535\n"), black, grey, white);
	}

	@Test
	public void unreadableFileGivesNull() throws Exception{
		File file = folder.newFile("notes.txt");
		Files.write(file.toPath(), "hello".getBytes("US-ASCII"));
		assertNull(ImageLoader.loadImage(file.getPath()));
	}
}
