/*
 * Base voucher component that owns a VoucherObject and the VoucherMainEditor shown for it, and
 * forwards most voucher actions to the editor's voucher model. initComp builds both and locks the
 * editor when isVoucherReadonly holds. It also locks it once the queued Swing check finds the
 * period for getAccountsetid, getAccyear and getAccmonth checked out. Entry insertion and deletion
 * add their own check of the master row's iscash, isapprove and ispost flags. Subclasses pick
 * their mode by overriding getVoucherStatus with one of the status constants.
 */
package com.callebex.tfn.gl.client.voucher.component;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.manager.period.PeriodManager;
import com.callebex.tpexp.tpclient.component.Compbase;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

public class VoucherBaseComp  extends Compbase{
    Category logger = Category.getInstance(VoucherBaseComp.class);
    protected VoucherObject   voucherobject = null;
    protected VoucherMainEditor maineditor = null;

    public JComponent getEditcomp()
    {
        return maineditor;
    }

    /**
     * Order matters: the voucher object and its db models come first, then the editor and its
     * components, then locking.
     */
    public void     initComp()
    {
        voucherobject = VoucherObject.createVoucher();
        voucherobject.createVoucherDbmodel();
        maineditor = new VoucherMainEditor(this);
        maineditor.ininMainComponent();
        // lockvoucher calls into maineditor, so it can only run after the editor has been
        // constructed above.
        lockvoucher();
        // The period check is queued with invokeLater, so it runs on the event dispatch thread
        // after initComp returns; until then the editor may be unlocked.
        Runnable r = new Runnable()
        {
            public void run()
            {
                if(PeriodManager.isCheckout(getAccountsetid(), getAccyear(), getAccmonth()))
                    maineditor.lock(true);
            }
        };
        SwingUtilities.invokeLater(r);
    }

    public void lockvoucher(){
        if(isVoucherReadonly())
        	maineditor.lock(true);
    }
    
    /**
     * Returns false only when the editor is in comp-edit mode and canedit(false) returns 0; any
     * other result counts as read-only.
     */
    public boolean  isVoucherReadonly(){
    	if(maineditor.isCompedit())
    		if(maineditor.getVoucherModel().canedit(false)==0)
    			return false;
    	return true;
    }
    
    public VoucherObject    getVoucherObject(){
        return voucherobject;
    }
    
    
    /**
     * Flag with a getter and setter, true by default.
     */
    protected boolean    iscompeditor = true;

    /**
     * Mode codes returned by getVoucherStatus; this class reports NEW_VOUCHER and the approval
     * subclass reports APPROVE_VOUCHER (3).
     */
    public static final int NEW_VOUCHER = 1;
    public static final int MODIFY_VOUCHER = 2;
    public static final int APPROVE_VOUCHER = 3;
    public static final int READ_VOUCHER = 4;
    public static final int POST_VOUCHER = 5;
    
    public boolean getCompEditor(){
      return iscompeditor;
    }
    
    public void setCompEditor(boolean iseditor){
    	iscompeditor = iseditor;
    }
    
    public void onAdd(){
        maineditor.getVoucherModel().onAdd();
    }
    
    protected int onSave(){
        return maineditor.getVoucherModel().onSave();
    }
    
    protected void onTempSave(){
        maineditor.getVoucherModel().onTempSave();
    }
    
    protected void onQueryTemp(){
        maineditor.getVoucherModel().onQueryTemp();
    }
    
    
   protected void onAddsub(){
       // A read-only voucher is skipped silently, while the flag check below shows a message.
       if(isVoucherReadonly())
    	   return;
       String iscash = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0,"iscash");
       String isapprove = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0,"isapprove");
       String ispost = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0,"ispost");
       // Any one of iscash, isapprove or ispost equal to "1" blocks insertion.
       if(iscash.equals("1")||isapprove.equals("1")||ispost.equals("1"))
       {
           ErrorManager.showError("提示:已审核或复核或记账的凭证不能插入分录!");
           return;
       }
       maineditor.getVoucherModel().insertRow();
   }
   
   protected void onDelsub(){
       if(isVoucherReadonly())
    	   return;
	   String iscash = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0,"iscash");
       String isapprove = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0,"isapprove");
       String ispost = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0,"ispost");
       // Same rule as insertion: any one of the three flags at "1" blocks deletion.
       if(iscash.equals("1")||isapprove.equals("1")||ispost.equals("1"))
       {
           ErrorManager.showError("提示:已审核或复核或记账的凭证不能删除分录!");
           return;
       }
       maineditor.getVoucherModel().deleteSub();
   }
   
   protected void onEditsub(){
       maineditor.getVoucherModel().onEditsub(true);
   }
   
   protected void    onCashflow(){
       // The modified entry rows are passed through removeNoAccount before the cash-flow step
       // runs.
       DBTableModel ddm = maineditor.getVoucherObject().getVoucherentrydbmodel().getModifiedData();
       maineditor.getVoucherModel().removeNoAccount(ddm);
       maineditor.getVoucherModel().onCashflow();
   }
   
   protected void    onFirst(){
       // Codes 1 to 4 select first, previous, next and last, the same codes the approval subclass
       // uses.
       maineditor.getVoucherModel().getSingVoucher(1);
   }

   protected void    onPrev(){
       maineditor.getVoucherModel().getSingVoucher(2);
   }

   protected void    onNext(){
       maineditor.getVoucherModel().getSingVoucher(3);
   }

   protected void    onLast(){
       maineditor.getVoucherModel().getSingVoucher(4);
   }

    /**
     * Loads a voucher by id instead of by navigation code.
     */
    protected void    onSing(String voucherid){
        maineditor.getVoucherModel().getSingVoucher(voucherid);
    }

   protected void    onBalanceToEntry()
   {
    maineditor.getVoucherModel().onAccbalanceToEntry();
   }


   protected int     onPage(){
     return maineditor.getVoucherModel().onPage();
   }

   protected int     onClose(){
     return maineditor.getVoucherModel().canClose();
   }

   protected int     onFootNote(boolean canedit){
     return maineditor.getVoucherModel().onFootNote(canedit);
   }

   protected void    onCalc(){
       maineditor.getVoucherModel().onCalculate();
   }

   protected void 	onPrint(){
       maineditor.getVoucherModel().onPrint();
   }

   protected void 	onGetCommon(){
       maineditor.getVoucherModel().onGetCommon();
   }

   protected int  onToCommon(){
	   return maineditor.getVoucherModel().onToCommon();
   }
   
   public  int 	getVoucherStatus(){
	   return NEW_VOUCHER;
   }
   
   /**
    * Returns null, meaning no extra parameters; subclasses can override it to supply a
    * ParamCommand.
    */
   public ParamCommand getOtherParam()
   {
       return null;
   }
}
