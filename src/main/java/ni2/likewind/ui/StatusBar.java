/*
 * Builds status text for a label: putIndex starts a new buffer and must come first, putMessage and
 * putSize append to it, and apply shows it. reset only sets the fixed ready text.
 */
package ni2.likewind.ui;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class StatusBar {

	private Label label;
	private StringBuilder status;

	public StatusBar(Composite parent, int style){
		label = new Label(parent, style);
		reset();
	}

	public void setLayoutData(GridData data){
		label.setLayoutData(data);
	}
	
	public void putMessage(String message){
		status.append(message);
	}
	
	public void putSize(int x, int y){
		status.append(", ");
		status.append(x);
		status.append("x");
		status.append(y);
	}
	
	/**
	 * Example: count 10 and index 2 give "(10/3) ", with the total before the position; count -1
	 * leaves the buffer empty.
	 */
	public void putIndex(int count, int index){
		status = new StringBuilder();
		if(count!=-1){
			index++;
			status.append("(");
			status.append(count);
			status.append("/");
			status.append(index);
			status.append(")");
			status.append(" ");
		}
	}

	public void apply(){
		label.setText(status.toString());
	}
	
	public void reset(){
		label.setText("준비됨");
	}
}
