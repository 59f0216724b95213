# 生产管理: 费用分摊单表尾
名称=生产管理.费用分摊单表尾_card
类型=卡片
描述=费用分摊单表尾
表=t_pd_feeshar
视图=t_pd_feeshar
列=accountsetid,number,accountsetid,隐藏
列=appmanid,number,appmanid,隐藏
列=feesharid,number,feesharid,主键,隐藏,序列=t_pd_feeshar_seq
列=usestatus,number,状态,编辑=combobox,下拉=0:未审核;1:已审核
列=voucherflag,number,已生成凭证,编辑=checkbox
列=voucherid,number,voucherid,隐藏
列=voucherno,varchar,凭证号
