/*
 * Builds and runs an SWT image viewer window: a black canvas fills the shell above a status bar,
 * with a menu bar and a canvas popup menu. One static listener serves every menu item and acts on
 * the window through the static instance field. Opening a file loads the image, shows it on the
 * canvas, hands its path to the directory crawler for next/previous stepping, and refreshes the
 * title and status bar. main builds the window and then blocks in mainLoop until the shell is
 * disposed.
 */
package ni2.likewind.ui;

import java.io.File;

import ni2.likewind.image.ImageLoader;
import ni2.likewind.image.ImageWriter;
import ni2.likewind.io.DirectoryCrawler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class Wind {
	/**
	 * MenuListener is static and reaches the shell, canvas and status bar only through this field,
	 * which the constructor sets after the UI is built; events are dispatched only once mainLoop
	 * runs, after construction.
	 */
	public static Wind instance;
	/**
	 * Created at class load and shared by the shell and the grab cursor; mainLoop disposes it when
	 * the shell closes.
	 */
	private static final Display DISPLAY = new Display();
	public static final Cursor CURSOR_GRAB = new Cursor(DISPLAY, SWT.CURSOR_SIZEALL);
	
	private final Shell shell = new Shell(DISPLAY);
	/**
	 * The canvas is created here, before createStatusBar runs, so it becomes the first child and
	 * takes the upper grid row above the status bar.
	 */
	private final ImageCanvas canvas = new ImageCanvas(shell, SWT.NONE);
	private StatusBar statusBar;
	
	/**
	 * One instance is registered on every item of both menus, and it tells them apart by item
	 * text.
	 */
	private final MenuListener listener = new MenuListener();
	/**
	 * Holds the position of the last opened file within its directory; openFile refreshes it, and
	 * next/previous read from it.
	 */
	private final DirectoryCrawler crawler = new DirectoryCrawler();
	
	public Wind() {
		createAndShowUI();
		instance = this;
	}
	
	/**
	 * The one-column grid with zero margins and spacing lets the canvas (FILL_BOTH) take all space
	 * the status bar (FILL_HORIZONTAL) leaves. The shell opens last so it appears with its menus
	 * and children in place.
	 */
	private void createAndShowUI() {
		shell.setText("Like Wind");
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		shell.setLayout(layout);
		canvas.setLayoutData(new GridData(GridData.FILL_BOTH));
		canvas.setBackground(DISPLAY.getSystemColor(SWT.COLOR_BLACK));
		createMainMenu();
		createPopupMenu();
		createStatusBar();
		shell.open();
	}
	
	private void createStatusBar() {
		statusBar = new StatusBar(shell, SWT.BORDER);
		statusBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
	
	private void createMainMenu() {
		// In SWT item text, & marks the mnemonic letter and the text after a tab is shown as the
		// shortcut hint; the real key binding comes from setAccelerator.
		Menu menu = new Menu(shell, SWT.BAR);
		MenuItem item = new MenuItem(menu, SWT.CASCADE);
		item.setText(WindMenu.FILE);
		Menu menuFile = new Menu(item);
		item.setMenu(menuFile);
		
		item = new MenuItem(menuFile, SWT.PUSH);
		item.setText(WindMenu.OPEN);
		item.setAccelerator(WindMenu.OPEN_AK);
		item.addListener(SWT.Selection, listener);
		
		item = new MenuItem(menuFile, SWT.PUSH);
		item.setText(WindMenu.SAVE_AS);
		item.setAccelerator(WindMenu.SAVE_AS_AK);
		item.addListener(SWT.Selection, listener);
		
		item = new MenuItem(menuFile, SWT.PUSH);
		item.setText(WindMenu.NEXT_IMAGE);
		item.setAccelerator(WindMenu.NEXT_IMAGE_AK);
		item.addListener(SWT.Selection, listener);
		
		item = new MenuItem(menuFile, SWT.PUSH);
		item.setText(WindMenu.PREVIOUS_IMAGE);
		item.setAccelerator(WindMenu.PREVIOUS_IMAGE_AK);
		item.addListener(SWT.Selection, listener);
		
		item = new MenuItem(menuFile, SWT.PUSH);
		item.setText(WindMenu.EXIT);
		item.setAccelerator(WindMenu.EXIT_AK);
		item.addListener(SWT.Selection, listener);
		
		item = new MenuItem(menu, SWT.CASCADE);
		item.setText(WindMenu.VIEW);
		Menu menuView = new Menu(item);
		item.setMenu(menuView);
		
		item = new MenuItem(menuView, SWT.PUSH);
		item.setText(WindMenu.ZOOM_IN);
		item.setAccelerator(WindMenu.ZOOM_IN_AK);
		item.addListener(SWT.Selection, listener);
		
		item = new MenuItem(menuView, SWT.PUSH);
		item.setText(WindMenu.ZOOM_OUT);
		item.setAccelerator(WindMenu.ZOOM_OUT_AK);
		item.addListener(SWT.Selection, listener);
		
		item = new MenuItem(menuView, SWT.PUSH);
		item.setText(WindMenu.FIT_TO_SCREEN);
		item.setAccelerator(WindMenu.FIT_TO_SCREEN_AK);
		item.addListener(SWT.Selection, listener);
		
		item = new MenuItem(menuView, SWT.PUSH);
		item.setText(WindMenu.ACTUAL_SIZE);
		item.setAccelerator(WindMenu.ACTUAL_SIZE_AK);
		item.addListener(SWT.Selection, listener);
		
		item = new MenuItem(menuView, SWT.PUSH);
		item.setText(WindMenu.CLEAR);
		item.setAccelerator(WindMenu.CLEAR_AK);
		item.addListener(SWT.Selection, listener);
		
		item = new MenuItem(menuView, SWT.PUSH);
		item.setText(WindMenu.RESET);
		item.setAccelerator(WindMenu.RESET_AK);
		item.addListener(SWT.Selection, listener);
		
		item = new MenuItem(menuView, SWT.PUSH);
		item.setText(WindMenu.FULL_SCREEN);
		item.setAccelerator(WindMenu.FULL_SCREEN_AK);
		item.addListener(SWT.Selection, listener);
		
		shell.setMenuBar(menu);
	}
	
	private void createPopupMenu() {
		// Popup items reuse the main-menu texts but get no accelerators, so the shared listener
		// treats a popup click the same as the matching main-menu item.
		final Menu menu = new Menu(canvas);
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(WindMenu.OPEN);
		item.addListener(SWT.Selection, listener);
		
		item = new MenuItem(menu, SWT.PUSH);
		item.setText(WindMenu.SAVE_AS);
		item.addListener(SWT.Selection, listener);
		
		item = new MenuItem(menu, SWT.PUSH);
		item.setText(WindMenu.EXIT);
		item.addListener(SWT.Selection, listener);
		
		new MenuItem(menu, SWT.SEPARATOR);

		item = new MenuItem(menu, SWT.PUSH);
		item.setText(WindMenu.ZOOM_IN);
		item.addListener(SWT.Selection, listener);
		
		item = new MenuItem(menu, SWT.PUSH);
		item.setText(WindMenu.ZOOM_OUT);
		item.addListener(SWT.Selection, listener);
		
		item = new MenuItem(menu, SWT.PUSH);
		item.setText(WindMenu.ACTUAL_SIZE);
		item.addListener(SWT.Selection, listener);
		
		item = new MenuItem(menu, SWT.PUSH);
		item.setText(WindMenu.RESET);
		item.addListener(SWT.Selection, listener);
		
		item = new MenuItem(menu, SWT.PUSH);
		item.setText(WindMenu.CLEAR);
		item.addListener(SWT.Selection, listener);
		
		// The MenuDetect event carries display coordinates, so the popup opens where the
		// right-click or menu key happened.
		canvas.addListener(SWT.MenuDetect, new Listener() {
			@Override
			public void handleEvent(Event event) {
				menu.setLocation(event.x, event.y);
				menu.setVisible(true);
			}
		});
	}
	
	/**
	 * Writes the image currently on the canvas; when ImageWriter.write returns false, the user
	 * gets an alert instead.
	 */
	public void saveFile(String fileName) {
		ImageWriter writer = new ImageWriter(fileName, canvas.getImage());
		if (!writer.write())
			alert("지원하지 않는 파일 형식입니다.");
	}
	
	public void openFile(File file) {
		if (file != null)
			openFile(file.getPath());
	}
	
	/**
	 * A null name does nothing, which also covers next/previous returning null. If the loader
	 * returns null, an alert is shown. Any exception is only printed to stderr, leaving the window
	 * unchanged.
	 */
	public void openFile(String fileName) {
		if (fileName != null)
			try {
				Image image = ImageLoader.loadImage(fileName);
				
				if (image != null) {
					Rectangle size = image.getBounds();
					
					canvas.showImage(image);
					// The crawler is updated before putIndex, so count and index describe the
					// directory of the newly opened file.
					crawler.crawl(fileName);
					
					shell.setText(fileName);
					statusBar.putIndex(crawler.count(), crawler.index());
					statusBar.putMessage(fileName);
					statusBar.putSize(size.width, size.height);
					// The put calls only stage values; apply pushes them to the status bar
					// together.
					statusBar.apply();
					
					// With fit-to-screen off, the shell is packed to the new image size;
					// tryPack(false) skips this while the window is maximized.
					if (!canvas.getFitToScreen())
						tryPack(false);
				} else
					alert("지원하지 않는 파일 형식입니다.");
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	public void saveFileDialog() {
		FileDialog fd = new FileDialog(shell);
		String fileName = fd.open();
		if (fileName != null)
			saveFile(fileName);
	}
	
	/**
	 * Filtering limits the dialog to the loader's supported extensions; fd.open returns null on
	 * cancel, and then nothing is opened.
	 */
	public void openFileDialog() {
		FileDialog fd = new FileDialog(shell);
		fd.setFilterExtensions(ImageLoader.SUPPORTED_FILE_TYPES_EXT);
		String fileName = fd.open();
		if (fileName != null)
			openFile(fileName);
	}
	
	public void openNextFile() {
		openFile(crawler.next());
	}
	
	public void openPreviousFile() {
		openFile(crawler.previous());
	}
	
	public void alert(String message) {
		// The box is opened modally with the SWT.NO style, and open blocks until the user closes
		// it.
		MessageBox mb = new MessageBox(shell, SWT.NO);
		mb.setText("알림");
		mb.setMessage(message);
		mb.open();
	}
	
	/**
	 * Toggles rather than only maximizing: a second call restores the previous size.
	 */
	public void maxmize() {
		shell.setMaximized(!shell.getMaximized());
	}
	
	public boolean isMaxmized() {
		return shell.getMaximized();
	}
	
	public Rectangle getBounds() {
		return shell.getBounds();
	}
	
	public void setBounds(Rectangle bounds) {
		shell.setBounds(bounds);
	}
	
	/**
	 * Passing force = true packs even a maximized shell; the return value tells whether pack ran.
	 */
	public boolean tryPack(boolean force) {
		if (!force && shell.getMaximized())
			return false;
		shell.pack();
		return true;
	}
	
	/**
	 * Compares the item text by reference against the WindMenu constants. ACTUAL_SIZE and RESET
	 * both call canvas.reset, and EXIT disposes the shell, which ends mainLoop.
	 */
	static class MenuListener implements Listener {
		public void handleEvent(Event e) {
			if (e.widget instanceof MenuItem) {
				String menu = ((MenuItem) e.widget).getText();
				if (menu == WindMenu.OPEN)
					instance.openFileDialog();
				else if (menu == WindMenu.SAVE_AS)
					instance.saveFileDialog();
				else if (menu == WindMenu.EXIT)
					instance.shell.dispose();
				else if (menu == WindMenu.ZOOM_IN)
					instance.canvas.zoomIn();
				else if (menu == WindMenu.ZOOM_OUT)
					instance.canvas.zoomOut();
				else if (menu == WindMenu.FIT_TO_SCREEN)
					instance.canvas.fitToScreen();
				else if (menu == WindMenu.ACTUAL_SIZE)
					instance.canvas.reset();
				else if (menu == WindMenu.NEXT_IMAGE)
					instance.openNextFile();
				else if (menu == WindMenu.PREVIOUS_IMAGE)
					instance.openPreviousFile();
				else if (menu == WindMenu.FULL_SCREEN)
					instance.maxmize();
				else if (menu == WindMenu.CLEAR) {
					// Clearing the status bar together with the canvas keeps the old file name,
					// size and index from staying visible.
					instance.canvas.clear();
					instance.statusBar.reset();
				} else if (menu == WindMenu.RESET)
					instance.canvas.reset();
			}
		}
	}
	
	interface WindMenu {
		/**
		 * Labels use & for the mnemonic and a tab before the shortcut hint; for example "&Zoom
		 * In\t+" shows Z underlined and "+" on the right.
		 */
		String FILE = "&File",
			VIEW = "&View",
			OPEN = "&Open\tO",
			SAVE_AS = "&Save As\tS",
			EXIT = "E&xit\tX",
			ZOOM_IN = "&Zoom In\t+",
			ZOOM_OUT = "&Zoom Out\t-",
			PREVIOUS_IMAGE = "&Previous Image\tPgUp",
			FIT_TO_SCREEN = "&Fit to Screen\tF",
			ACTUAL_SIZE = "&Actual Size\t=",
			NEXT_IMAGE = "Next Image\tPgDn",
			CLEAR = "&Clear\tC",
			RESET = "&Reset\tR",
			FULL_SCREEN = "&Full Screen\tEnter";
		/**
		 * Letter keys are given as plain character codes with no modifier, so pressing O alone
		 * triggers Open; zoom and actual size use keypad keys.
		 */
		int OPEN_AK = 'O',
			SAVE_AS_AK = 'S',
			EXIT_AK = 'X',
			ZOOM_IN_AK = SWT.KEYPAD_ADD,
			ZOOM_OUT_AK = SWT.KEYPAD_SUBTRACT,
			FIT_TO_SCREEN_AK = 'F',
			PREVIOUS_IMAGE_AK = SWT.PAGE_UP,
			ACTUAL_SIZE_AK = SWT.KEYPAD_EQUAL,
			NEXT_IMAGE_AK = SWT.PAGE_DOWN,
			CLEAR_AK = 'C',
			RESET_AK = 'R',
			FULL_SCREEN_AK = SWT.CR,
			MOVE_MODE_AK = SWT.ALT;
	}
	
	/**
	 * Standard SWT loop: dispatch pending events, or sleep until one arrives, until the shell is
	 * disposed, for example by Exit; then the shared Display is released.
	 */
	public void mainLoop() {
		while (!shell.isDisposed()) {
			if (!DISPLAY.readAndDispatch()) DISPLAY.sleep();
		}
		DISPLAY.dispose();
	}
	
	public static void main(String[] args) {
		new Wind().mainLoop();
	}
}
