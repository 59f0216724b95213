# 系统管理: 账套 (the account set of the list's current row), edited in a card
名称=系统管理.账套_card
类型=卡片
描述=帐套
表=t_sys_accountset
视图=t_sys_accountset
列=accountsetid,number,账套号,主键,只读,序列=t_sys_accountset_seq
列=accountsetname,varchar,账套名称
列=companyname,varchar,单位名称,只读
列=acctrade,varchar,所属行业
列=manager,varchar,账套主管
列=startyear,number,启用年度,只读
列=startmonth,number,启用期间,只读
列=iscommonperiod,number,自然月期间,只读,编辑=checkbox
列=isthirteenperiod,number,期间数,只读,编辑=combobox,下拉=12:12期;13:13期
列=usestatus,number,期间已启用,只读,编辑=checkbox
列=accgrpid,number,账套组
