# 凭证字属性: the accounts a voucher of the type must or must not hold (VoucherSaveUtil.checkVouchertypeItem)
名称=总账.凭证字属性_table
类型=表格
描述=凭证字属性
表=t_gl_vouchertype_dtl
视图=t_gl_vouchertype_dtl_v
列=seqid,number,序号,主键,隐藏,序列=t_gl_vouchertype_dtl_seq
列=item,number,限制类型,编辑=combobox,下拉=1:借方必有;2:贷方必有;3:借方必无;4:贷方必无;5:凭证必有;6:凭证必无,宽=90
列=accountcode,varchar,科目编码,宽=90,帮助=com.callebex.tfn.base.hov.AccountHov:accountcode:accountid>accountid;accountcode>accountcode;accountname>accountname,不更新
列=accountname,varchar,科目名称,只读,不更新,宽=160
列=accountid,number,科目ID,隐藏
列=vouchertypeid,number,凭证字ID,隐藏
列=accountsetid,number,账套ID,隐藏
