# 销售管理.销售毛利: the document whose gross profit is estimated, and the total
名称=销售管理.销售毛利_card
类型=卡片
描述=预估毛利
表=t_sa_sell
视图=t_sa_sell
列=billtypes,number,成本类型,非库列,编辑=combobox,下拉=1:缺省成本;2:最近成本
列=accyear,number,会计年,隐藏,非库列
列=accmonth,number,会计月,隐藏,非库列
列=billno,varchar,单据编号,只读,非库列
列=busidate,date,业务日期,只读,非库列
列=total,number,毛利合计,只读,非库列
