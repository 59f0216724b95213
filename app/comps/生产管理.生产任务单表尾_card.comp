# 生产管理: 生产任务单表尾
名称=生产管理.生产任务单表尾_card
类型=卡片
描述=生产任务单表尾
表=t_pd_task
视图=t_pd_task_v
列=accountsetid,number,accountsetid,隐藏
列=appdate,date,审核日期
列=appmanid,number,appmanid,隐藏
列=taskid,number,taskid,主键,隐藏,序列=t_pd_task_seq
列=usestatus,number,状态,编辑=combobox,下拉=0:未审核;1:已审核;2:已完工;3:已中止
列=credate,date,制单日期
列=inputmanid,number,inputmanid,隐藏
列=inputmanname,varchar,制单人,只读,不更新
列=appmanname,varchar,审核人,只读,不更新
