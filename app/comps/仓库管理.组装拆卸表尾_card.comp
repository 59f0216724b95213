# 仓库管理: 组装拆卸表尾
名称=仓库管理.组装拆卸表尾_card
类型=卡片
描述=组装拆卸表尾
表=t_st_assembly
视图=t_st_assembly_v
列=accountsetid,number,accountsetid,隐藏
列=appdate,date,审核日期
列=appmanid,number,appmanid,隐藏
列=inputmanid,number,inputmanid,隐藏
列=assemblyid,number,assemblyid,主键,隐藏,序列=t_st_assembly_seq
列=usestatus,number,状态,编辑=combobox,下拉=0:未审核;1:已审核
列=voucherflag,number,已生成凭证,编辑=checkbox
列=inputmanname,varchar,制单人,只读,不更新
列=appmanname,varchar,审核人,只读,不更新
