package ni2.likewind.ui;

import static org.junit.Assert.*;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Every test makes the window as main does, on the one display that Wind creates.
 */
public class WindTest {

	private Display display;
	private Shell shell;

	@Before
	public void start(){
		new Wind();
		display = Display.getCurrent();
		shell = display.getShells()[0];
		flush();
	}

	@After
	public void close(){
		for(Shell s : display.getShells()) s.dispose();
	}

	private void flush(){
		long end = System.currentTimeMillis()+300;
		while(System.currentTimeMillis()<end){
			if(!display.readAndDispatch()) try{ Thread.sleep(10); } catch(InterruptedException e){}
		}
	}

	private String status(){
		return ((Label)shell.getChildren()[1]).getText();
	}

	@Test
	public void startShowsTheEmptyWindow(){
		assertEquals("Like Wind", shell.getText());
		assertEquals(Wind.WindMenu.FILE, shell.getMenuBar().getItem(0).getText());
		assertEquals(Wind.WindMenu.VIEW, shell.getMenuBar().getItem(1).getText());
		assertEquals("준비됨", status());
	}
}
