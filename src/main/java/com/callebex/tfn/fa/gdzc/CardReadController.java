/*
 * Drives a read-only card view: every column is set read-only, save returns 0 without writing, and
 * the department check does nothing. First, previous, next and last move through the list model
 * and row handed over by the list controller, rebinding the card by its cardid.
 */
package com.callebex.tfn.fa.gdzc;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBTableModel;

public class CardReadController extends GdzcBaseController{
	
	@Override
	protected void setReadonlyText() {
		for(int i = 0;i<comp.getDbmodel().getColumnCount();i++)
		{
			comp.getDbmodel().getDBColumnDisplayInfo(comp.getDbmodel().getColumnDBName(i)).setReadonly(true);
	    }
	}

	@Override
	public int doSave() {
		return 0;
	}
	
	@Override
	protected void getNotemptyUsedept(){
		;
	}
	
	private static String CMD_FIRST="首页";
	private static String CMD_PREV="上页";
	private static String CMD_NEXT="下页";
	private static String CMD_LAST="末页";
	
	 /**
	  * Maps each navigation label to the name of its handler method below.
	  */
	 public void onInitMethodcmdmap() {
	        methodcmdmap.put(CMD_FIRST, "onFirst");
	        methodcmdmap.put(CMD_PREV, "onPrev");
	        methodcmdmap.put(CMD_NEXT, "onNext");
	        methodcmdmap.put(CMD_LAST, "onLast");
	    }
	
	public void onFirst(){
		// Nothing happens until a list model with rows has been set.
		if(mgrdbmodel==null||mgrdbmodel.getRowCount()==0)
			return;
		if(mgrrow==0)
		{
			ErrorManager.showError("当前已经是第一张卡片！");
			return;
		}
		mgrrow =0;
		onJumpCard();
	}
	
	public void onPrev()
	{
		if(mgrdbmodel==null||mgrdbmodel.getRowCount()==0)
			return;
		if(mgrrow ==0)
		{
			ErrorManager.showError("当前已经是第一张卡片！");
			return;
		}
		mgrrow--;
		onJumpCard();
	}
	
	public void onNext(){
		if(mgrdbmodel==null||mgrdbmodel.getRowCount()==0)
			return;
		// With 5 rows the last index is 4, so next and last stop there with a message.
		if(mgrrow == mgrdbmodel.getRowCount()-1)
		{
			ErrorManager.showError("当前已经是最后一张卡片！");
			return;
		}
		mgrrow ++;
		onJumpCard();
	}
	
	public void onLast(){
		if(mgrdbmodel==null||mgrdbmodel.getRowCount()==0)
			return;
		if(mgrrow == mgrdbmodel.getRowCount()-1)
		{
			ErrorManager.showError("当前已经是最后一张卡片！");
			return;
		}
		mgrrow =mgrdbmodel.getRowCount()-1;
		onJumpCard();
    }
	
	
	private void onJumpCard() {
		String cardid = mgrdbmodel.getItemValue(mgrrow, "cardid");
		onBindData(cardid);
	}
	
	DBTableModel mgrdbmodel=null;
	/**
	 * Stays -1 until setMgrrow is called; shared by all four handlers and read by onJumpCard.
	 */
	int mgrrow=-1;
	public void setMgrdbmodel(DBTableModel mgrdbmodel) {
		this.mgrdbmodel = mgrdbmodel;
	}

	public void setMgrrow(int mgrrow) {
		this.mgrrow = mgrrow;
	}

	
}
