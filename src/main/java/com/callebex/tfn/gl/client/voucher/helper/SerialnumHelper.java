/*
 * Checks that voucher numbers run without gaps, either locally over the rows of a voucher table
 * model or by asking the server. The local check sorts the model by voucherno and strips the
 * leading zeros from each number with getSerialnum. It then compares every number with the
 * previous one plus one and collects one message per break. The server check sends a request
 * carrying the caller's ParamCommand and shows any error; a nonempty gap report then becomes
 * either a refusal or an OK/Cancel question, depending on isask.
 */
package com.callebex.tfn.gl.client.voucher.helper;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.mainframe.TPMainframe;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

/**
* <p>Title: 凭证序号帮助类</p>
*/
public class SerialnumHelper {
	static Category logger = Category.getInstance(SerialnumHelper.class);
	/**
	 * 扫描内存中的凭证数据,看凭证号是否连续,如果不连续,提示如下:
	 * "凭证号:<编号1>-<编号2> 不连续". (凭证号为08,09,11 则不连续)
	 * @param voucherdm 凭证主表的模型
	 * @return 不连续的信息
	 */
	public static String onCheckSerialnum(DBTableModel voucherdm){
		try {
			// Sorting first makes the comparison with the previous row meaningful; if sorting
			// throws, the error is logged and the rows are scanned in their current order.
			voucherdm.sort("voucherno:asc");
		} catch (Exception e1) {
			logger.error(e1);
		}
		// Starting at 0 means the first voucher is expected to be number 1, so a first number of 3
		// already produces a message.
		int lastserialnum = 0;
		int nowserialnum = 0;
		StringBuffer sb = new StringBuffer();
		for(int r=0;r<voucherdm.getRowCount();r++){
			nowserialnum = getSerialnum(
					voucherdm.getItemValue(r,"voucherno"));
			// Example: numbers 08, 09, 11 give 8, 9, 11; at 11 the expected value is 10, so one
			// message is appended, with no separator between messages.
			if(nowserialnum!=lastserialnum+1){
				sb.append("凭证号："+
						nowserialnum+" - "+
						lastserialnum+" 不连续"
						);
			}
			lastserialnum = nowserialnum;
		}
		return sb.toString();
	}
	/**
	 * Skips leading '0' characters and parses the rest as an int, so "0011" becomes 11.
	 */
	private static int getSerialnum(String serialnum){
		int i = 0;
		for(char c : serialnum.toCharArray()){
			if(c != '0') break;
			i++;
		}
		String s = serialnum.substring(i);
		return Integer.valueOf(s);
	}
	/**
	 * 使用服务端进行凭证号是否连续检查
	 * @param pc ParamCommand
	 * @param isask 存在断号时是否询问用户继续处理
	 * @return 0 没问题可以继续处理, -1 有问题
	 */
	public static int onCheckFaultSerialnum(ParamCommand pc,boolean isask) {
		ClientRequest req = new ClientRequest("GL:凭证断号检查");
		req.addCommand(pc);
		ServerResponse resp = null;
			try {
				resp = SendHelper.sendRequest(req);
			} catch (Exception e1) {
				logger.error(e1);
				return -1; // 有问题
			}
			String cmd = resp.getCommand();
			// Any reply command other than +OK is treated as a server-side error, and its text is
			// shown as is.
			if (!cmd.equals("+OK")) {
				// 失败,提示信息,返回
				ErrorManager.showError(cmd);
				return -1; // 有问题
			} else {
				// 成功,检查断号信息
				String checkmsg = ( (StringCommand) resp.commandAt(1)).getString();
				if (checkmsg.length()>0) {
					if (!isask) {
						ErrorManager.showError("本期存在断号的凭证\n"+checkmsg+"\n无法继续处理");
						return -1; // 有问题
					} else {
						int ar = JOptionPane.showConfirmDialog(TPMainframe.tpframe,
								"本期存在断号的凭证\n" + checkmsg + "是否继续处理？", "询问",
								JOptionPane.OK_CANCEL_OPTION);
						// YES_OPTION has the same value as OK_OPTION, so only pressing OK lets
						// processing continue; Cancel or closing the dialog returns -1.
						if (ar != JOptionPane.YES_OPTION) {
							return -1; // 有问题
						}
					}
				}
			}
		return 0; // 没问题
	}
}
