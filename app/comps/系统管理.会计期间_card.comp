# 系统管理: 会计期间, the account set whose periods are set (PeriodMethod fills the account-set list)
名称=系统管理.会计期间_card
类型=卡片
描述=期间设置
表=t_sys_accountset
视图=t_sys_accountset
列=accountsetid,number,账套,编辑=combobox
列=startyear,number,启用年度,只读
列=startmonth,number,启用期间,只读
列=iscommonperiod,number,自然月期间,只读,编辑=checkbox
列=isthirteenperiod,number,期间数,只读,编辑=combobox,下拉=12:12期;13:13期
列=usestatus,number,期间已启用,只读,编辑=checkbox
