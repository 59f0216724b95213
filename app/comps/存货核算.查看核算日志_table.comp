# 核算日志
名称=存货核算.查看核算日志_table
类型=表格
描述=核算日志
表=t_sk_calc_log
视图=t_sk_calc_log
列=seqid,number,序号,主键,隐藏,序列=t_sk_calc_log_seq
列=credate,date,日期,只读,宽=130
列=logs,varchar,日志,只读,宽=500
列=status,number,状态,只读,宽=50,编辑=combobox,下拉=1:正常;2:错误
列=accmonth,number,会计期间,隐藏
列=accountsetid,number,账套ID,隐藏
列=accyear,number,会计年度,隐藏
列=logtype,number,日志类型,隐藏
列=storeid,number,storeid,隐藏
