/*
 * Drives the whole viewer through its window. Each test builds a fresh Wind and finds the canvas
 * and the status label as the shell's first two children. It then acts through menu items, mouse
 * events on the canvas or Wind.instance, and checks the title, the status text, the canvas size or
 * pixels read back from the screen. Every action is followed by flush, which pumps the display for
 * a fixed time so layout and painting finish before the asserts. close disposes all shells so the
 * next start finds only its own window.
 */
package ni2.likewind.ui;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ni2.likewind.image.ImageWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Every test makes the window as main does, on the one display that Wind creates, and runs the
 * menus through the items' own listeners.
 */
public class WindTest {

	/**
	 * BLACK is what the canvas shows around an image drawn smaller than the window.
	 */
	private static final RGB RED = new RGB(255, 0, 0), BLACK = new RGB(0, 0, 0);

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Display display;
	private Shell shell;
	private ImageCanvas canvas;

	@Before
	public void start(){
		new Wind();
		display = Display.getCurrent();
		shell = display.getShells()[0];
		// The layout is taken by position: child 0 is the canvas and child 1 the status label read
		// by status().
		canvas = (ImageCanvas)shell.getChildren()[0];
		flush();
	}

	@After
	public void close(){
		for(Shell s : display.getShells()) s.dispose();
	}

	private void flush(){
		// Waits a fixed 300 ms instead of for a condition, sleeping 10 ms whenever the event queue
		// is empty, so slow painting can still race the asserts.
		long end = System.currentTimeMillis()+300;
		while(System.currentTimeMillis()<end){
			if(!display.readAndDispatch()) try{ Thread.sleep(10); } catch(InterruptedException e){}
		}
	}

	private String status(){
		return ((Label)shell.getChildren()[1]).getText();
	}

	/**
	 * Searches the items of every top-level menu and fires the first match's Selection listeners
	 * directly; an unmatched label silently does nothing.
	 */
	private void menu(String label){
		for(MenuItem top : shell.getMenuBar().getItems())
			for(MenuItem item : top.getMenu().getItems())
				if(item.getText()==label){
					item.notifyListeners(SWT.Selection, new Event());
					flush();
					return;
				}
	}

	/** Writes a red PNG of the given size. */
	private String png(File dir, String name, int width, int height){
		// Direct 24-bit palette with red in the top byte, so 0xFF0000 below is pure red.
		ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for(int y=0; y<height; y++)
			for(int x=0; x<width; x++) data.setPixel(x, y, 0xFF0000);
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[]{data};
		String path = new File(dir, name).getPath();
		loader.save(path, SWT.IMAGE_PNG);
		return path;
	}

	private void open(String path){
		Wind.instance.openFile(path);
		flush();
	}

	/** Reads a pixel back from what the canvas shows on the screen. */
	private RGB shown(int x, int y){
		// Copies the single screen pixel at (x, y) of the canvas into a 1x1 image, then reads its
		// colour through that image's palette.
		Image shot = new Image(display, 1, 1);
		GC gc = new GC(canvas);
		gc.copyArea(shot, x, y);
		gc.dispose();
		ImageData data = shot.getImageData();
		shot.dispose();
		return data.palette.getRGB(data.getPixel(0, 0));
	}

	@Test
	public void startShowsTheEmptyWindow(){
		assertEquals("Like Wind", shell.getText());
		assertEquals(Wind.WindMenu.FILE, shell.getMenuBar().getItem(0).getText());
		assertEquals(Wind.WindMenu.VIEW, shell.getMenuBar().getItem(1).getText());
		assertEquals("준비됨", status());
	}

	@Test
	public void openShowsTheImageAndClearEmptiesTheWindow(){
		String path = png(folder.getRoot(), "a.png", 500, 300);
		open(path);
		assertEquals(path, shell.getText());
		// The status reads "(index/count) path, widthxheight".
		assertEquals("(1/1) "+path+", 500x300", status());
		assertEquals(new Point(500, 300), canvas.getSize());

		menu(Wind.WindMenu.CLEAR);
		assertNull(canvas.getImage());
		assertEquals("준비됨", status());
	}

	@Test
	public void openFindsTheImageInAnArchive() throws Exception{
		File dir = folder.newFolder();
		File zip = folder.newFile("a.zip");
		try(ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))){
			out.putNextEntry(new ZipEntry("a.png"));
			out.write(Files.readAllBytes(new File(png(dir, "a.png", 500, 300)).toPath()));
		}
		open(zip.getPath());
		// Only the tail is checked, because the path shown for an image inside the archive ends
		// with the zip path.
		assertTrue(status().endsWith(zip.getPath()+", 500x300"));
	}

	@Test
	public void nextAndPreviousStepThroughTheImagesOfTheFolder() throws Exception{
		File dir = folder.getRoot();
		String[] paths = { png(dir, "a.png", 500, 300), png(dir, "b.png", 510, 300), png(dir, "c.png", 520, 300) };
		// A non-image file in the folder must not be counted, so the count stays 3.
		folder.newFile("notes.txt");
		open(paths[0]);
		// Takes the single index digit after "(3/"; this holds only for fewer than ten images.
		int index = Integer.parseInt(status().substring(3, 4));
		assertTrue(status().startsWith("(3/"));
		// Opening another file of the folder moves the index onto it.
		open(paths[2]);
		assertTrue(status().startsWith("(3/"));
		// The folder order is not assumed, so it only checks that the index moved.
		assertNotEquals(index, Integer.parseInt(status().substring(3, 4)));

		// Steps toward each end until it is shown, requiring a change on every step; one more step
		// at the end must leave the status unchanged, so there is no wrap-around.
		for(String step : new String[]{ Wind.WindMenu.PREVIOUS_IMAGE, Wind.WindMenu.NEXT_IMAGE }){
			String end = step==Wind.WindMenu.NEXT_IMAGE? "(3/3) ": "(3/1) ";
			while(!status().startsWith(end)){
				String before = status();
				menu(step);
				assertNotEquals(before, status());
				assertTrue(shell.getText().endsWith(".png"));
			}
			String last = status();
			menu(step);
			assertEquals(last, status());
		}
	}

	@Test
	public void zoomChangesTheScaleShown(){
		open(png(folder.getRoot(), "a.png", 500, 300));
		menu(Wind.WindMenu.ZOOM_IN);
		// Zooming in doubles the scale: 500x300 becomes 1000x600.
		assertEquals(new Point(1000, 600), canvas.getSize());
		menu(Wind.WindMenu.ACTUAL_SIZE);
		assertEquals(new Point(500, 300), canvas.getSize());
		menu(Wind.WindMenu.ZOOM_IN);
		menu(Wind.WindMenu.RESET);
		assertEquals(new Point(500, 300), canvas.getSize());

		// Below actual size the window keeps its size and shows the image at half size, centred.
		menu(Wind.WindMenu.ZOOM_OUT);
		assertEquals(new Point(500, 300), canvas.getSize());
		// At half size the image is 250x150, centred from (125, 75) to (375, 225), so these points
		// fall just outside, inside, inside and outside it.
		assertEquals(BLACK, shown(120, 70));
		assertEquals(RED, shown(130, 80));
		assertEquals(RED, shown(370, 220));
		assertEquals(BLACK, shown(380, 230));

		// Dragging it scrolls it at its scale: its right edge moves from 375 to 175, and a drag
		// past the image's width is not taken.
		mouse(SWT.MouseDown, 200, 150);
		mouse(SWT.MouseMove, 0, 150);
		mouse(SWT.MouseMove, -200, 150);
		mouse(SWT.MouseUp, -200, 150);
		flush();
		// After the first move its left edge goes from 125 to -75, so red ends at 175; the second
		// move would push it further and is refused.
		assertEquals(RED, shown(170, 150));
		assertEquals(BLACK, shown(180, 150));
	}

	@Test
	public void fitToScreenStretchesTheImageAndKeepsTheWindow(){
		open(png(folder.getRoot(), "a.png", 500, 300));
		Rectangle bounds = shell.getBounds();
		// The mode stays on for the next open, which is checked with a much smaller image.
		menu(Wind.WindMenu.FIT_TO_SCREEN);
		open(png(folder.getRoot(), "b.png", 60, 40));
		assertEquals(bounds, shell.getBounds());
		assertEquals(RED, shown(1, 1));
		// Red at both corners of the unchanged 500x300 window means the 60x40 image was stretched
		// to fill it.
		assertEquals(RED, shown(498, 298));
	}

	@Test
	public void dragMovesTheWindowWhenTheImageFillsIt(){
		open(png(folder.getRoot(), "a.png", 500, 300));
		Rectangle bounds = shell.getBounds();
		mouse(SWT.MouseDown, 10, 10);
		mouse(SWT.MouseMove, 30, 25);
		mouse(SWT.MouseUp, 30, 25);
		flush();
		// A drag of (20, 15) on a canvas that the image fills moves the shell by the same amount
		// and keeps its size.
		assertEquals(new Rectangle(bounds.x+20, bounds.y+15, bounds.width, bounds.height), shell.getBounds());
	}

	private void mouse(int type, int x, int y){
		// Events go straight to the canvas listeners with left-button, canvas-relative
		// coordinates; no real input is generated.
		Event e = new Event();
		e.button = 1;
		e.x = x;
		e.y = y;
		canvas.notifyListeners(type, e);
	}

	@Test
	public void saveAsWritesTheTypeOfTheExtension(){
		open(png(folder.getRoot(), "a.png", 500, 300));
		for(String name : new String[]{ "out.png", "out.bmp" }){
			String path = new File(folder.getRoot(), name).getPath();
			// The format comes from the extension, so SWT must read each file back as a 500x300
			// image.
			Wind.instance.saveFile(path);
			ImageData data = new ImageLoader().load(path)[0];
			assertEquals(500, data.width);
			assertEquals(300, data.height);
		}
		File txt = new File(folder.getRoot(), "out.txt");
		// An extension with no known format makes write return false and leaves no file behind.
		assertFalse(new ImageWriter(txt.getPath(), canvas.getImage()).write());
		assertFalse(txt.exists());
	}

	@Test
	public void exitClosesTheWindow(){
		menu(Wind.WindMenu.EXIT);
		assertTrue(shell.isDisposed());
	}
}
