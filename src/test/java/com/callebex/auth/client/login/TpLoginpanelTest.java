/*
 * Tests how the login panel moves values between its one-row model and its form components. Each
 * model column gets a component with a placement rect, and dbmodel2form and form2dbmodel copy
 * values each way. Change listeners hear only edits typed into the components, not values loaded
 * from the model.
 */
package com.callebex.auth.client.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.callebex.ide.designpanel.Compinfo;
import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.np.gui.control.CFormatTextField;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPasswordField;

import org.junit.Test;

/** The login form is a DesignablePanel built from its model's columns. */
public class TpLoginpanelTest {

	@Test
	public void buildsFieldsFromItsModelAndMovesValuesBothWays() {
		TpLoginpanel panel = new TpLoginpanel();
		assertEquals(1, panel.getDbmodel().getRowCount());
		Compinfo info = panel.getCompinfo("operatorcode");
		assertNotNull(info.rect);
		// The panel shows the very component the column info supplies, checked by identity.
		assertSame(panel.getDbmodel().getColumninfo("operatorcode").getEditComponent(), info.realcomp);
		assertTrue(panel.getCompinfo("password").realcomp instanceof JPasswordField);

		panel.getDbmodel().setItemValue(0, "operatorcode", "admin");
		panel.dbmodel2form();
		CFormatTextField code = (CFormatTextField) info.realcomp;
		assertEquals("admin", code.getText());

		code.setText("bob");
		((JPasswordField) panel.getCompinfo("password").realcomp).setText("secret");
		panel.form2dbmodel();
		assertEquals("bob", panel.getDbmodel().getItemValue(0, "operatorcode"));
		assertEquals("secret", panel.getDbmodel().getItemValue(0, "password"));
	}

	@Test
	public void tellsListenersOfUserChangesOnly() {
		TpLoginpanel panel = new TpLoginpanel();
		final List<String> changes = new ArrayList<String>();
		panel.addDesignableformChangeListener(new DesignableformChanged() {
			public void valueChanged(String colname, String value) {
				changes.add(colname + "=" + value);
			}
		});
		panel.getDbmodel().setItemValue(0, "operatorcode", "admin");
		panel.dbmodel2form();
		panel.stopEdit();
		// A value loaded from the model and then stopped reports no change.
		assertEquals(0, changes.size());

		((CFormatTextField) panel.getCompinfo("operatorcode").realcomp).setText("bob");
		panel.stopEdit();
		// The second stopEdit adds nothing, so one edit gives exactly one event,
		// 'operatorcode=bob'.
		panel.stopEdit();
		assertEquals("[operatorcode=bob]", changes.toString());
		// Listeners hear 'bob' while the model still holds 'admin' until form2dbmodel runs.
		assertEquals("the model takes the value at form2dbmodel", "admin",
				panel.getDbmodel().getItemValue(0, "operatorcode"));
	}
}
