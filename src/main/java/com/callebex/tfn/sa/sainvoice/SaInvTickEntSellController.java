/*
 * Drives the consignment selection table. The query filter combines fixed conditions with the
 * condition passed to autoRetrieve. Rows of bill type 4 are drawn red and flagged negative, and
 * the select-all and select-none commands set checkflag on every row. doInitialPage registers the
 * controller as the table's cell control, so the table consults getCellcolor and isCelleditable.
 */
package com.callebex.tfn.sa.sainvoice;

import com.callebex.np.gui.control.TablecontrolIF;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tpexp.tpclient.component.TablecompBase;

import java.awt.Color;

import org.apache.log4j.Category;

/**
 * 销售发票展开委托代销单窗口
 */
public class SaInvTickEntSellController extends STEditmodeController implements TablecontrolIF{
		Category logger = Category.getInstance(this.getClass());
		
		public String getOtherWheres() {
			// Keeps only active, non-gift rows of bill types 3 or 4 whose goods quantity is above
			// the ordered quantity and whose remaining quantity is positive, then appends wheres
			// as stored by autoRetrieve.
			return " nvl(usestatus,0)=1 and nvl(giftflag,0) =0 and (nvl(Goodsqty,0)-nvl(ordersqty,0))>0 and nvl(remuseqty,0) >0 and Billtypes in (3,4) and " + wheres;
	    }
		
		
		String wheres;//需要执行的条件
		public void autoRetrieve(String wheres) {
			this.wheres = wheres;
			
			execQuery(wheres, comp);
		}
		

		@Override
		public int doInitialPage() {
			super.doInitialPage();
			
			//掺入事件监听
			((TablecompBase)comp).getTable().setTablecontrolif(this);
			
			return 0;
		}

		public boolean isCelleditable(int row, String colname) {
			return true;
		}

		public Color getCellbgcolor(int row, String colname) {
			return null;
		}
		
		public Color getCellcolor(int row, String colname) {
			if (row < 0) return null;
			if (row >= comp.getDbmodel().getRowCount()) return null;
			
			String billtypes=comp.getDbmodel().getItemValue(row,"billtypes");
			if(billtypes.equals("4")) {
				// Colouring also marks the record negative, as a side effect, each time the colour
				// is asked for.
				comp.getDbmodel().getRecordThunk(row).setNegflag(1);
				return Color.RED;
			}
			return null;
		}
		
		private String CMD_SELECTALL="全选";
		private String CMD_SELLECTNO="全消";
		@Override
		protected void onKeycmdHandler(String cmd) {
			super.onKeycmdHandler(cmd);
			if(cmd.equals(CMD_SELECTALL)){
				for(int i=0;i<comp.getRowcount();i++){						
					comp.getDbmodel().setItemValue(i,"checkflag", "1");
				}			
			}else if(cmd.equals(CMD_SELLECTNO)){
				for(int i=0;i<comp.getRowcount();i++){						
					comp.getDbmodel().setItemValue(i,"checkflag", "0");
				}
			}
			// Redraws after any command, including ones that neither branch handles.
			comp.dataChanged();
		}
		@Override
		public boolean isAuthCheck() {
			return false;
		}
		
}
