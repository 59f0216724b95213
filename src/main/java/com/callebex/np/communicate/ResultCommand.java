package com.callebex.np.communicate;

import java.util.Vector;

/**
 * The result of saving a DBTableModel: 0 when every row was saved, the first error message, and
 * one line per saved row (the row as stored, its tmppkid the client's row index).
 */
public class ResultCommand extends CommandBase {
	private static final long serialVersionUID = 1L;
	private int result = 0;
	private String message = "";
	private Vector<RecordTrunk> lineresults = new Vector<RecordTrunk>();

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Vector<RecordTrunk> getLineresults() {
		return lineresults;
	}

	public void addLineresult(RecordTrunk line) {
		lineresults.add(line);
	}

	public RecordTrunk getLineresult(int i) {
		return lineresults.elementAt(i);
	}

	public int getLineresultCount() {
		return lineresults.size();
	}
}
