/*
 * Non-focusable JLabel showing the upload-file icon from IconsResource, with its component name
 * set to fileiconlabel.
 */
package com.callebex.tfn.gl.client.voucher.editcomp;

import com.callebex.tpexp.tpclient.resource.IconsResource;

import javax.swing.JLabel;

import org.apache.log4j.Category;

public class TFileLabel extends JLabel {
  Category logger = Category.getInstance(TFileLabel.class);

  public TFileLabel() {
    super(IconsResource.uploadfile);
    setFocusable(false);
    setName("fileiconlabel");
  }
}
