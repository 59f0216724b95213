/*
 * Defines the permission vocabulary of the client: literal labels for data and function
 * authorization, and a long list of operation keys that each name one guarded action. Each
 * operation key has the form product name, a dot, a screen or function name, a dot, then the 能否
 * flag with the action word appended directly. The product names come from the Products singleton
 * once, while the class initializes. The single method, isActionAble, takes such a key and asks
 * the ClientauthManager singleton whether it is enabled. When it is not, the method shows an error
 * dialog and returns -1; otherwise it returns 0.
 */
package com.callebex.auth.client.enginer;

import com.callebex.np.gui.control.CMessageDialog;

/**
 * All members are static, so the class is used without instances. Calling isActionAble, or reading
 * any field whose value depends on a prod_ field, initializes the class, which runs the eleven
 * Products lookups in textual order before any key exists. Fields holding only literals are
 * compile-time constants: the compiler copies them into calling classes, so reading them does not
 * trigger that initialization.
 */
public class AuthConstant {

	/**
	 * 数据权限
	 */
	public static final String dataauth_account="按科目编码授权";
	/**
	 * Labels in this group are plain literals and therefore compile-time constants. Classes that
	 * use them embed the text when they are compiled, so a changed value here reaches those
	 * classes only after they are recompiled as well.
	 */
	public static final String dataauth_goods="按货品编码授权";
	/**
	 * All of these labels are Strings, and only their text tells one data-authorization kind from
	 * another, so the compiler cannot catch passing one label where another was meant.
	 */
	public static final String dataauth_deptartment="按部门编码授权";
	/**
	 * Same 按…编码授权 wording as its neighbours, differing only in the coded entity (职员 here), so the
	 * whole text must match wherever it is compared.
	 */
	public static final String dataauth_employee="按职员编码授权";
	/**
	 * Closes the run of four code-based labels (货品, 部门, 职员, 项目); 单位 follows after a blank line but
	 * uses the same form.
	 */
	public static final String dataauth_project="按项目编码授权";
	
	/**
	 * Follows the 按…编码授权 pattern like the four labels above, with 单位 as the entity.
	 */
	public static final String dataauth_companycode="按单位编码授权";
	
	/**
	 * This label and 管理报表授权 below are the only ones in the group without the 按…编码授权 wording; they
	 * name report authorization rather than authorization by a code.
	 */
	public static final String dataauth_report="财务报表授权";
	
	/**
	 * Differs from dataauth_report only in 管理 versus 财务, so the two report labels stay distinct
	 * strings.
	 */
	public static final String dataauth_managerreport="管理报表授权";
	
	/**
	 * 操作权限
	 */
	public static final String dataauth_operator="操作授权";

	/**
	 * 职能授权
	 */
	public static final String operateauth="操作授权";

	/**
	 * 基础数据
	 */
	public static final String operateauth_sys="基础数据";

	/**
	 * 总账系统
	 */
	public static final String operateauth_gl="总账系统";

	/**
	 * 固定资产
	 */
	public static final String operateauth_fa="固定资产";

	/**
	 * 出纳管理
	 */
	public static final String operateauth_cm="出纳管理";

	/**
	 * 采购管理
	 */
	public static final String operateauth_cg="采购管理";

	/**
	 * 销售管理
	 */
	public static final String operateauth_xs="销售管理";

	/**
	 * 仓库管理
	 */
	public static final String operateauth_st="仓库管理";

	/**
	 * 应收应付
	 */
	public static final String operateauth_ss="应收应付";

	/**
	 * 存货核算
	 */
	public static final String operateauth_sk="存货核算";

	/**
	 * 报表分析
	 */
	public static final String operateauth_als="报表分析";
	/**
	 * 生产管理
	 */
	public static final String operateauth_sc="生产管理";
	/**
	 * 以下是操作权限到具体安能力级别
	 */
	/**
	 * 某项操作是否能进行
	 */
	public static final String dataauth_operator_flag="能否";
	/**
	 * 新增
	 */
	public static final String dataauth_operate_new="新增";
	/**
	 * 修改
	 */
	public static final String dataauth_operate_modify="修改";
	/**
	 * 删除
	 */
	public static final String dataauth_operate_del="删除";
	/**
	 * 查看
	 */
	public static final String dataauth_operate_qry="查看";
	/**
	 * 启用
	 */
	public static final String dataauth_operate_start="启用";
	/**
	 * 禁用
	 */
	public static final String dataauth_operate_stop="禁用";

	/**
	 * Unlike the literal labels above, the prod_ fields call Products.getInstance().getProductName
	 * with a code string. They, and every key built from them, are computed once when the class is
	 * first initialized and stay fixed afterwards, even if the lookup would later answer
	 * differently. If getInstance or getProductName throws here, class initialization fails, and
	 * later uses of AuthConstant fail too. If a lookup returned null, concatenation would put the
	 * text null into every key that uses it.
	 */
	public static final String prod_jcsj = Products.getInstance().getProductName("0");
	/**
	 * The prod_ fields must stay above every key that concatenates them. The compiler rejects a
	 * forward reference by simple name inside a static initializer, and static initializers run
	 * top to bottom. prod_zz heads the general-ledger keys such as 凭证制单, 凭证管理 and 凭证记账.
	 */
	public static final String prod_zz= Products.getInstance().getProductName("1");
	/**
	 * prod_gdzc heads the fixed-asset operation keys. Enabling and disabling the fixed-asset
	 * system (button_fa_canstar, button_fa_canfstar) use prod_jcsj instead.
	 */
	public static final String prod_gdzc= Products.getInstance().getProductName("2");
	/**
	 * prod_cngl starts the keys of the cashier screens (出纳账户, 现金日记账, 银行日记账, 支票管理 and so on). The
	 * cashier initialization keys and the cashier enabling keys start with prod_jcsj.
	 */
	public static final String prod_cngl= Products.getInstance().getProductName("3");
	/**
	 * The requested codes jump from "3" to "5" here; "4" is requested last, for prod_bbfx.
	 */
	public static final String prod_cggl= Products.getInstance().getProductName("5");
	/**
	 * prod_xsgl heads the sales keys: 销售计划, 销售订单, 销售发货, 委托销售, 销售发票, 销售报价单 and their query screens.
	 */
	public static final String prod_xsgl= Products.getInstance().getProductName("6");
	/**
	 * prod_ckgl is declared before prod_ysyf although it asks for "8" and prod_ysyf asks for "7".
	 * Declaration order only decides the order of the lookups, not which name each field receives.
	 */
	public static final String prod_ckgl=Products.getInstance().getProductName("8");
	/**
	 * prod_ysyf heads the receipt, payment and verification keys. Their initialization keys
	 * (应收应付初始化, 应收初始化, 预付初始化 and so on) start with prod_jcsj instead.
	 */
	public static final String prod_ysyf=Products.getInstance().getProductName("7");
	/**
	 * prod_chhs heads the inventory-costing keys, except button_sk_appointaccount and
	 * button_sk_genglbalance, which use prod_jcsj.
	 */
	public static final String prod_chhs=Products.getInstance().getProductName("9");
	/**
	 * This is the only two-character code among these lookups, and no field requests "10".
	 * prod_scgl heads the production document keys, while the BOM keys use prod_jcsj.
	 */
	public static final String prod_scgl=Products.getInstance().getProductName("11");
	/**
	 * Declared last but requested with "4". In this file it is the first segment only of
	 * button_als_copy_amount.
	 */
	public static final String prod_bbfx = Products.getInstance().getProductName("4");
	
	/**
	 * 变更部门 基础数据.职员管理.能否变更部门
	 */
	public static final String bution_changedept = prod_jcsj+"."+"职员管理"+"."+dataauth_operator_flag+"变更部门";
	/**
	 * 指定用户 基础数据.职员管理.能否指定用户
	 */
	public static final String bution_pointuser = prod_jcsj+"."+"职员管理"+"."+dataauth_operator_flag+"指定用户";
	/**
	 * 凭证制单 总账.凭证制单.能否制单
	 */
	public static final String bution_vouadd = prod_zz+"."+"凭证制单"+"."+dataauth_operator_flag+"制单";
	/**
	 * 暂存 总账.凭证制单.能否暂存
	 */
	public static final String bution_voutempsave = prod_zz+"."+"凭证制单"+"."+dataauth_operator_flag+"暂存";
	/**
	 * 自动转账.能否生成自动转账凭证
	 */
	public static final String bution_crepz = prod_zz+"."+"自动转账"+"."+dataauth_operator_flag+"生成凭证";
	/**
	 * 自动转账.能否删除自动转账凭证
	 */
	public static final String bution_delpz = prod_zz+"."+"自动转账"+"."+dataauth_operator_flag+"删除凭证";

	/**
	 * 会计期间 .能否设置期间
	 */
	public static final String bution_prionset = prod_jcsj+"."+"会计期间"+"."+dataauth_operator_flag+"设置期间";
	/**
	 * Starts a run of keys with the same shape as the bution_ keys above. If prod_jcsj resolved to
	 * a name B, this key would read B.会计科目.能否预算设置. There is no dot between 能否 and the action word,
	 * because dataauth_operator_flag is concatenated directly with the action.
	 */
	public static final String button_onpage = prod_jcsj+"."+"会计科目"+"."+dataauth_operator_flag+"预算设置";
	/**
	 * Shares the 会计科目 segment with most keys that follow. They differ only in the action word, so
	 * a caller must pass the field itself rather than retype the text.
	 */
	public static final String button_setother = prod_jcsj+"."+"会计科目"+"."+dataauth_operator_flag+"设置扩展";
	/**
	 * Going by the values, this key guards 停用 and button_clos below guards 启用; pick between the
	 * pair by value, not by field name.
	 */
	public static final String button_star = prod_jcsj+"."+"会计科目"+"."+dataauth_operator_flag+"停用";
	/**
	 * Together with button_star, this is the only pair in the file that toggles state under the
	 * 会计科目 segment. Enabling the financial system is a separate segment, 启用财务系统.
	 */
	public static final String button_clos = prod_jcsj+"."+"会计科目"+"."+dataauth_operator_flag+"启用";
	/**
	 * 删除全部 and the single 删除 key below are separate full strings, even though one action word
	 * begins with the other.
	 */
	public static final String button_delall = prod_jcsj+"."+"会计科目"+"."+dataauth_operator_flag+"删除全部";
	/**
	 * For a product name B this is B.会计科目.能否删除, which differs from B.会计科目.能否删除全部 only by the
	 * trailing 全部.
	 */
	public static final String button_del = prod_jcsj+"."+"会计科目"+"."+dataauth_operator_flag+"删除";
	/**
	 * Uses the 科目类型 segment rather than 会计科目, so it is independent of the subject keys around it.
	 */
	public static final String button_acctypsee = prod_jcsj+"."+"科目类型"+"."+dataauth_operator_flag+"查看";
	/**
	 * Its action 科目引入 repeats the 科目 word, giving B.会计科目.能否科目引入 for a product name B.
	 */
	public static final String button_onimpaccount = prod_jcsj+"."+"会计科目"+"."+dataauth_operator_flag+"科目引入";
	/**
	 * The four enabling keys here pair 启用 and 反启用 under two segments, 启用财务系统 and 启用业务系统. The same
	 * pair recurs for the cashier system (button_cm_canstar) and the fixed-asset system
	 * (button_fa_canstar), all under prod_jcsj.
	 */
	public static final String button_canstar = prod_jcsj+"."+"启用财务系统"+"."+dataauth_operator_flag+"启用";
	/**
	 * The reversing action 反启用 has its own key, separate from the 启用 key above it.
	 */
	public static final String button_canfstar = prod_jcsj+"."+"启用财务系统"+"."+dataauth_operator_flag+"反启用";
	/**
	 * Same actions as the financial-system pair; only the segment 启用业务系统 differs.
	 */
	public static final String button_canbusistar = prod_jcsj+"."+"启用业务系统"+"."+dataauth_operator_flag+"启用";
	/**
	 * Last of the four prod_jcsj enabling keys in this run.
	 */
	public static final String button_canbusifstar = prod_jcsj+"."+"启用业务系统"+"."+dataauth_operator_flag+"反启用";
	/**
	 * Shares the 凭证制单 segment with bution_vouadd, bution_voutempsave and button_view; its action
	 * is 现金流量.
	 */
	public static final String button_voucash = prod_zz+"."+"凭证制单"+"."+dataauth_operator_flag+"现金流量";
	/**
	 * The four 自动摊销 keys differ only in their action: 终止, 回退终止, 回退凭证, and 自动摊销 itself.
	 */
	public static final String button_zdstop = prod_zz+"."+"自动摊销"+"."+dataauth_operator_flag+"终止";
	/**
	 * 回退终止 is the reverse of button_zdstop, and the two are separate strings.
	 */
	public static final String button_zdunstop = prod_zz+"."+"自动摊销"+"."+dataauth_operator_flag+"回退终止";
	/**
	 * 回退凭证 under 自动摊销. The cashier, fixed-asset and costing voucher keys use their own segments.
	 */
	public static final String button_zdht = prod_zz+"."+"自动摊销"+"."+dataauth_operator_flag+"回退凭证";
	/**
	 * Here the action repeats the function name, so for a product name Z the key is Z.自动摊销.能否自动摊销.
	 */
	public static final String button_zdhd = prod_zz+"."+"自动摊销"+"."+dataauth_operator_flag+"自动摊销";
	/**
	 * 批处理 appears twice with different segments: here under 凭证管理, and in button_onbatchjizhang
	 * under 凭证记账. The two keys are distinct strings.
	 */
	public static final String button_onbatchoperate = prod_zz+"."+"凭证管理"+"."+dataauth_operator_flag+"批处理";
	/**
	 * 审核, 反审核 (button_fonvouapprover), and the 复核 pair below all share the 凭证管理 segment.
	 */
	public static final String button_onvouapprover = prod_zz+"."+"凭证管理"+"."+dataauth_operator_flag+"审核";
	/**
	 * 记账 and 反记账 sit under the 凭证记账 segment, while the period-closing keys use 财务期末结账.
	 */
	public static final String button_gljizhang = prod_zz+"."+"凭证记账"+"."+dataauth_operator_flag+"记账";
	/**
	 * For a product name Z this reads Z.凭证记账.能否反记账; only the 反 prefix separates it from
	 * button_gljizhang.
	 */
	public static final String button_glfjizhang = prod_zz+"."+"凭证记账"+"."+dataauth_operator_flag+"反记账";
	/**
	 * The general-ledger voucher keys use 反审核 for reversing approval, while the business modules
	 * below use 弃审.
	 */
	public static final String button_fonvouapprover = prod_zz+"."+"凭证管理"+"."+dataauth_operator_flag+"反审核";
	/**
	 * 复核 and 反复核 form a second approval-like pair beside 审核 and 反审核, each with its own key.
	 */
	public static final String button_oncashier = prod_zz+"."+"凭证管理"+"."+dataauth_operator_flag+"复核";
	/**
	 * Reverse of button_oncashier, again under 凭证管理.
	 */
	public static final String button_oncashierf = prod_zz+"."+"凭证管理"+"."+dataauth_operator_flag+"反复核";
	/**
	 * A prod_jcsj key: trial balance belongs to the 期初余额 segment, not to the prod_zz keys around
	 * it.
	 */
	public static final String button_ssph = prod_jcsj+"."+"期初余额"+"."+dataauth_operator_flag+"试算平衡";
	/**
	 * Two 通用扩展 keys follow. 设置扩展项 and 扩展项自定义 are separate actions even though both mention 扩展项.
	 */
	public static final String button_extmater = prod_jcsj+"."+"通用扩展"+"."+dataauth_operator_flag+"设置扩展项";
	public static final String button_onbind = prod_jcsj+"."+"通用扩展"+"."+dataauth_operator_flag+"扩展项自定义";
	/**
	 * Single key for the 凭证整理 segment, with the action 整理.
	 */
	public static final String button_pzzl = prod_zz+"."+"凭证整理"+"."+dataauth_operator_flag+"整理";
	/**
	 * 检查 and 导出 share the 现金流量初始化 segment under prod_jcsj.
	 */
	public static final String button_cashinit = prod_jcsj+"."+"现金流量初始化"+"."+dataauth_operator_flag+"检查";
	/**
	 * Export of the cash-flow initialization, distinct from other 导出 keys because its segment
	 * differs.
	 */
	public static final String button_cashout = prod_jcsj+"."+"现金流量初始化"+"."+dataauth_operator_flag+"导出";
	public static final String button_onbatchjizhang = prod_zz+"."+"凭证记账"+"."+dataauth_operator_flag+"批处理";
	/**
	 * The 期末调汇 segment also has a 查看 key, button_tiaohuiview.
	 */
	public static final String button_huiduisy = prod_zz+"."+"期末调汇"+"."+dataauth_operator_flag+"汇兑损益";
	/**
	 * Pairs with button_jiezhuansyview under 结转损益.
	 */
	public static final String button_zdjiezhuan = prod_zz+"."+"结转损益"+"."+dataauth_operator_flag+"自动结转";
	/**
	 * 结账 appears under three segments in this file: 财务期末结账 here with prod_zz, 出纳结账 with prod_cngl,
	 * and 业务期末结账 with prod_chhs. Each produces a different key.
	 */
	public static final String button_jiezhang = prod_zz+"."+"财务期末结账"+"."+dataauth_operator_flag+"结账";
	/**
	 * Reverse of button_jiezhang, sharing its prod_zz and 财务期末结账 prefix.
	 */
	public static final String button_fjiezhang = prod_zz+"."+"财务期末结账"+"."+dataauth_operator_flag+"反结账";
	/**
	 * 核销, 反核销 and button_hexiaoview make up the 往来核销 keys.
	 */
	public static final String button_hexiao = prod_zz+"."+"往来核销"+"."+dataauth_operator_flag+"核销";
	/**
	 * Reverse of button_hexiao under the same segment.
	 */
	public static final String button_fhexiao = prod_zz+"."+"往来核销"+"."+dataauth_operator_flag+"反核销";
	/**
	 * 删除凭证 also occurs in bution_delpz under 自动转账 and in the cashier journals. This one is tied to
	 * 凭证管理.
	 */
	public static final String button_delpingzh = prod_zz+"."+"凭证管理"+"."+dataauth_operator_flag+"删除凭证";
	/**
	 * The 查看 keys from here through button_hexiaoview each carry a different segment, so viewing
	 * is keyed per screen.
	 */
	public static final String button_view = prod_zz+"."+"凭证制单"+"."+dataauth_operator_flag+"查看";
	/**
	 * View key for 自动转账; its siblings are button_zhuanzhadd and the bution_crepz and bution_delpz
	 * voucher keys.
	 */
	public static final String button_zhuanzhangview = prod_zz+"."+"自动转账"+"."+dataauth_operator_flag+"查看";
	/**
	 * View key for 期末调汇; the operating key there is button_huiduisy.
	 */
	public static final String button_tiaohuiview = prod_zz+"."+"期末调汇"+"."+dataauth_operator_flag+"查看";
	/**
	 * View key for 结转损益; the operating key is button_zdjiezhuan.
	 */
	public static final String button_jiezhuansyview = prod_zz+"."+"结转损益"+"."+dataauth_operator_flag+"查看";
	/**
	 * View key for 往来核销, next to the 核销 and 反核销 pair.
	 */
	public static final String button_hexiaoview = prod_zz+"."+"往来核销"+"."+dataauth_operator_flag+"查看";
	/**
	 * 新增 under 自动转账. Generic 新增 is also a literal label (dataauth_operate_new), but this key
	 * embeds it in the segmented form.
	 */
	public static final String button_zhuanzhadd = prod_zz+"."+"自动转账"+"."+dataauth_operator_flag+"新增";
	/**
	 * 编辑凭证 under 凭证管理; button_zz_editvoucher uses the same action under 凭证分录查询.
	 */
	public static final String button_bjpz = prod_zz+"."+"凭证管理"+"."+dataauth_operator_flag+"编辑凭证";
	/**
	 * The 科目预算 keys (新增 here, 自动编制 in button_auto, 删除 in button_delete) start with prod_jcsj even
	 * though they sit among prod_zz keys.
	 */
	public static final String button_addyssz = prod_jcsj+"."+"科目预算"+"."+dataauth_operator_flag+"新增";
	/**
	 * 科目预算 自动编制
	 */
	public static final String button_auto = prod_jcsj+"."+"科目预算"+"."+dataauth_operator_flag+"自动编制";
	/**
	 * Its action 删除 equals that of button_del; only the 科目预算 segment separates the two strings.
	 */
	public static final String button_delete = prod_jcsj+"."+"科目预算"+"."+dataauth_operator_flag+"删除";
	/**
	 * 凭证分录查询 编辑凭证
	 */
	public static final String button_zz_editvoucher = prod_zz+"."+"凭证分录查询"+"."+dataauth_operator_flag+"编辑凭证";
	/**
	 * 凭证分录查询 查看凭证
	 */
	public static final String button_zz_readvoucher = prod_zz+"."+"凭证分录查询"+"."+dataauth_operator_flag+"查看凭证";
	/**
	 * 总分类账查询 查看明细账
	 */
	public static final String button_zzrpt_zfl_viewdtl = prod_zz+"."+"总分类账查询"+"."+dataauth_operator_flag+"查看明细账";
	/**
	 * 报表设计 查看
	 */
	public static final String button_reportedit=prod_zz+"."+"报表设计"+"."+dataauth_operator_flag+"查看";
	
	/**
	 * 禁用账户
	 */
	public static final String button_cm_disable_cashacc=prod_cngl+".出纳账户."+dataauth_operator_flag+"禁用账户";
	/**
	 * 启用账户
	 */
	public static final String button_cm_enable_cashacc=prod_cngl+".出纳账户."+dataauth_operator_flag+"启用账户";
	
	/**
	 * 企业未达
	 */
	public static final String button_cm_init_dept=prod_jcsj+".出纳初始化."+dataauth_operator_flag+"企业未达";
	/**
	 * 银行未达
	 */
	public static final String button_cm_init_bank=prod_jcsj+".出纳初始化."+dataauth_operator_flag+"银行未达";
	/**
	 * 调节表
	 */
	public static final String button_cm_init_adjust=prod_jcsj+".出纳初始化."+dataauth_operator_flag+"调节表";
	/**
	 * 平衡检查
	 */
	public static final String button_cm_init_check=prod_jcsj+".出纳初始化."+dataauth_operator_flag+"平衡检查";
	/**
	 * 生成总账
	 */
	public static final String button_cm_gen_glbalance=prod_jcsj+".出纳初始化."+dataauth_operator_flag+"生成总账";
	/**
	 * 新增
	 */
	public static final String button_cm_cashlist_add=prod_cngl+".现金日记账."+dataauth_operator_flag+"新增";
	/**
	 * 编辑
	 */
	public static final String button_cm_cashlist_edit=prod_cngl+".现金日记账."+dataauth_operator_flag+"编辑";
	/**
	 * 删除
	 */
	public static final String button_cm_cashlist_del=prod_cngl+".现金日记账."+dataauth_operator_flag+"删除";
	/**
	 * 生成凭证
	 */
	public static final String button_cm_cashlist_genvou=prod_cngl+".现金日记账."+dataauth_operator_flag+"生成凭证";
	/**
	 * 删除凭证
	 */
	public static final String button_cm_cashlist_delvou=prod_cngl+".现金日记账."+dataauth_operator_flag+"删除凭证";
	/**
	 * 引入凭证
	 */
	public static final String button_cm_cashlist_impvou=prod_cngl+".现金日记账."+dataauth_operator_flag+"引入凭证";
	/**
	 * 回退引入
	 */
	public static final String button_cm_cashlist_outvou=prod_cngl+".现金日记账."+dataauth_operator_flag+"回退引入";
	/**
	 * 自动生成银行日记账
	 */
	public static final String button_cm_cashlist_genbank=prod_cngl+".现金日记账."+dataauth_operator_flag+"自动生成银行日记账";
	
	/**
	 * 新增
	 */
	public static final String button_cm_banklist_add=prod_cngl+".银行日记账."+dataauth_operator_flag+"新增";
	/**
	 * 编辑
	 */
	public static final String button_cm_banklist_edit=prod_cngl+".银行日记账."+dataauth_operator_flag+"编辑";
	/**
	 * 删除
	 */
	public static final String button_cm_banklist_del=prod_cngl+".银行日记账."+dataauth_operator_flag+"删除";
	/**
	 * 生成凭证
	 */
	public static final String button_cm_banklist_genvou=prod_cngl+".银行日记账."+dataauth_operator_flag+"生成凭证";
	/**
	 * 删除凭证
	 */
	public static final String button_cm_banklist_delvou=prod_cngl+".银行日记账."+dataauth_operator_flag+"删除凭证";
	/**
	 * 引入凭证
	 */
	public static final String button_cm_banklist_impvou=prod_cngl+".银行日记账."+dataauth_operator_flag+"引入凭证";
	/**
	 * 回退引入
	 */
	public static final String button_cm_banklist_outvou=prod_cngl+".银行日记账."+dataauth_operator_flag+"回退引入";
	
	/**
	 * 新增
	 */
	public static final String button_cm_statslist_add=prod_cngl+".银行对账单."+dataauth_operator_flag+"新增";
	/**
	 * 编辑
	 */
	public static final String button_cm_statslist_edit=prod_cngl+".银行对账单."+dataauth_operator_flag+"编辑";
	/**
	 * 删除
	 */
	public static final String button_cm_statslist_del=prod_cngl+".银行对账单."+dataauth_operator_flag+"删除";
	
	/**
	 * The cashier system's enabling keys take prod_jcsj, not prod_cngl, as their first segment.
	 */
	public static final String button_cm_canstar=prod_jcsj+"."+"启用出纳系统"+"."+dataauth_operator_flag+"启用";
	/**
	 * Reverse of button_cm_canstar; for a product name B this reads B.启用出纳系统.能否反启用.
	 */
	public static final String button_cm_canfstar=prod_jcsj+"."+"启用出纳系统"+"."+dataauth_operator_flag+"反启用";
	
	/**
	 * 新增
	 */
	public static final String button_cm_check_add=prod_cngl+".现金盘点表."+dataauth_operator_flag+"新增";
	/**
	 * 编辑
	 */
	public static final String button_cm_check_edit=prod_cngl+".现金盘点表."+dataauth_operator_flag+"编辑";
	/**
	 * 删除
	 */
	public static final String button_cm_check_del=prod_cngl+".现金盘点表."+dataauth_operator_flag+"删除";
	
	/**
	 * 反对账
	 */
	public static final String button_cm_reconce_back=prod_cngl+".出纳银行对账."+dataauth_operator_flag+"反对账";
	/**
	 * 自动对账
	 */
	public static final String button_cm_reconce_auto=prod_cngl+".出纳银行对账."+dataauth_operator_flag+"自动对账";
	/**
	 * 手工对账
	 */
	public static final String button_cm_reconce_byhand=prod_cngl+".出纳银行对账."+dataauth_operator_flag+"手工对账";
	
	/**
	 * 结账
	 */
	public static final String button_cm_oncheckout=prod_cngl+".出纳结账."+dataauth_operator_flag+"结账";
	/**
	 * 反结账
	 */
	public static final String button_cm_uncheckout=prod_cngl+".出纳结账."+dataauth_operator_flag+"反结账";
	
	/**
	 * 新增 票据
	 */
	public static final String button_cm_note_add=prod_cngl+".支票管理."+dataauth_operator_flag+"新增票据";
	/**
	 * 编辑 票据
	 */
	public static final String button_cm_note_edit=prod_cngl+".支票管理."+dataauth_operator_flag+"编辑票据";
	/**
	 * 删除 票据
	 */
	public static final String button_cm_note_del=prod_cngl+".支票管理."+dataauth_operator_flag+"删除票据";
	/**
	 * 领取 票据
	 */
	public static final String button_cm_note_receive=prod_cngl+".支票管理."+dataauth_operator_flag+"领取票据";
	/**
	 * 票据划账
	 */
	public static final String button_cm_note_reimburse=prod_cngl+".支票管理."+dataauth_operator_flag+"票据划账";
	/**
	 * 作废 票据
	 */
	public static final String button_cm_note_invalid=prod_cngl+".支票管理."+dataauth_operator_flag+"作废票据";
	
	
	
	/**
	 * Same shape as button_cm_canstar, with the segment 启用固定资产系统.
	 */
	public static final String button_fa_canstar=prod_jcsj+"."+"启用固定资产系统"+"."+dataauth_operator_flag+"启用";
	/**
	 * Reverse of button_fa_canstar under the same prod_jcsj prefix.
	 */
	public static final String button_fa_canfstar=prod_jcsj+"."+"启用固定资产系统"+"."+dataauth_operator_flag+"反启用";
	/**
	 * 导出
	 */
	public static final String button_gdzcdc= prod_gdzc+"."+"折旧方法"+"."+dataauth_operator_flag+"导出";


	/**
	 * Two query screens each get a 查看凭证 key and a 查看资产清单 key: 变动转财务查询 covers this pair and 计提转财务查询
	 * the next.
	 */
	public static final String button_gdzcbdvou=prod_gdzc+"."+"变动转财务查询"+"."+dataauth_operator_flag+"查看凭证";
	/**
	 * Same segment as button_gdzcbdvou, with the action 查看资产清单.
	 */
	public static final String button_gdzcbdfile=prod_gdzc+"."+"变动转财务查询"+"."+dataauth_operator_flag+"查看资产清单";
	/**
	 * Same action as button_gdzcbdvou, under the 计提转财务查询 segment instead.
	 */
	public static final String button_gdzcjtvou=prod_gdzc+"."+"计提转财务查询"+"."+dataauth_operator_flag+"查看凭证";
	/**
	 * Last of the four query keys; it differs from button_gdzcbdfile only in the segment.
	 */
	public static final String button_gdzcjtfile=prod_gdzc+"."+"计提转财务查询"+"."+dataauth_operator_flag+"查看资产清单";

	/**
	 * 生成总账
	 */
	public static final String button_fa_gen_glbalance=prod_gdzc+"."+"期初卡片"+"."+dataauth_operator_flag+"生成总账";
	/**
	 * 编辑卡片
	 */
	public static final String button_fa_mgredit=prod_gdzc+"."+"固定资产管理"+"."+dataauth_operator_flag+"编辑卡片";
	/**
	 * 删除卡片
	 */
	public static final String button_fa_mgrdel=prod_gdzc+"."+"固定资产管理"+"."+dataauth_operator_flag+"删除卡片";
	/**
	 * 变动卡片
	 */
	public static final String button_fa_mgrchange=prod_gdzc+"."+"固定资产管理"+"."+dataauth_operator_flag+"变动卡片";
	/**
	 * 查看凭证
	 */
	public static final String button_fa_mgrvoucher=prod_gdzc+"."+"固定资产管理"+"."+dataauth_operator_flag+"查看凭证";
	/**
	 * 清理卡片
	 */
	public static final String button_fa_mgrclear=prod_gdzc+"."+"固定资产管理"+"."+dataauth_operator_flag+"清理卡片";
	/**
	 * 回退清理
	 */
	public static final String button_fa_mgrunclear=prod_gdzc+"."+"固定资产管理"+"."+dataauth_operator_flag+"回退清理";
	/**
	 * 暂停计提
	 */
	public static final String button_fa_mgrdepre1=prod_gdzc+"."+"固定资产管理"+"."+dataauth_operator_flag+"暂停计提";
	/**
	 * 恢复计提
	 */
	public static final String button_fa_mgrdepre2=prod_gdzc+"."+"固定资产管理"+"."+dataauth_operator_flag+"恢复计提";
	
	
	/**
	 * 复制上期
	 */
	public static final String button_fa_workcopy=prod_gdzc+"."+"工作量管理"+"."+dataauth_operator_flag+"复制上期";
	/**
	 * 还原本期
	 */
	public static final String button_fa_workbatch=prod_gdzc+"."+"工作量管理"+"."+dataauth_operator_flag+"还原本期";
	/**
	 * 批量处理
	 */
	public static final String button_fa_workback=prod_gdzc+"."+"工作量管理"+"."+dataauth_operator_flag+"批量处理";
	
	
	/**
	 * 计提折旧
	 */
	public static final String button_fa_carddepre=prod_gdzc+"."+"计提折旧"+"."+dataauth_operator_flag+"计提折旧";
	/**
	 * 回退折旧
	 */
	public static final String button_fa_backdepre=prod_gdzc+"."+"计提折旧"+"."+dataauth_operator_flag+"回退折旧";
	/**
	 * 生成折旧凭证
	 */
	public static final String button_fa_genvoucherdepre=prod_gdzc+"."+"计提折旧"+"."+dataauth_operator_flag+"生成折旧凭证";
	/**
	 * 删除折旧凭证
	 */
	public static final String button_fa_delvoucherdepre=prod_gdzc+"."+"计提折旧"+"."+dataauth_operator_flag+"删除折旧凭证";
	/**
	 * 查看凭证
	 */
	public static final String button_fa_readvoucherdepre=prod_gdzc+"."+"计提折旧"+"."+dataauth_operator_flag+"查看折旧凭证";
	
	
	/**
	 * 生成凭证
	 */
	public static final String button_fa_vouchergen=prod_gdzc+"."+"固定资产生成凭证"+"."+dataauth_operator_flag+"生成凭证";
	
	/**
	 * 删除凭证
	 */
	public static final String button_fa_voucherdel=prod_gdzc+"."+"固定资产生成凭证"+"."+dataauth_operator_flag+"删除凭证";
	
	/**
	 * 查看
	 */
	public static final String button_fa_voucherread=prod_gdzc+"."+"固定资产生成凭证"+"."+dataauth_operator_flag+"查看财务凭证";
	
	/////////报表分析/////
	/**
	 * 复制预算
	 */
	public static final String button_als_copy_amount=prod_bbfx+"."+"预算"+"."+dataauth_operator_flag+"复制预算";
	
	
	/////采购管理//
	/**
	 * 复制 采购计划
	 */
	public static final String button_su_suplan_copy=prod_cggl+"."+"采购计划"+"."+dataauth_operator_flag+"复制";
	/**
	 * 审核 采购计划
	 */
	public static final String button_su_suplan_app=prod_cggl+"."+"采购计划"+"."+dataauth_operator_flag+"审核";
	
	/**
	 * 弃审 采购计划
	 */
	public static final String button_su_suplan_unapp=prod_cggl+"."+"采购计划"+"."+dataauth_operator_flag+"弃审";
	
	/**
	 * 明细中止 采购计划
	 */
	public static final String button_su_suplan_dtlstop=prod_cggl+"."+"采购计划"+"."+dataauth_operator_flag+"明细中止";
	
	/**
	 * 完成 采购计划
	 */
	public static final String button_su_suplan_fin=prod_cggl+"."+"采购计划"+"."+dataauth_operator_flag+"完成";
	
	/**
	 * 执行情况查询 采购计划
	 */
	public static final String button_su_suplan_planper=prod_cggl+"."+"采购计划"+"."+dataauth_operator_flag+"执行情况查询";
	
	
	/**
	 * 复制 采购订单
	 */
	public static final String button_su_sucon_copy=prod_cggl+"."+"采购订单"+"."+dataauth_operator_flag+"复制";
	/**
	 * 审核 采购订单
	 */
	public static final String button_su_sucon_app=prod_cggl+"."+"采购订单"+"."+dataauth_operator_flag+"审核";
	
	/**
	 * 弃审 采购订单
	 */
	public static final String button_su_sucon_unapp=prod_cggl+"."+"采购订单"+"."+dataauth_operator_flag+"弃审";
	
	/**
	 * 明细中止 采购订单
	 */
	public static final String button_su_sucon_dtlstop=prod_cggl+"."+"采购订单"+"."+dataauth_operator_flag+"明细中止";
	
	/**
	 * 完成 采购订单
	 */
	public static final String button_su_sucon_fin=prod_cggl+"."+"采购订单"+"."+dataauth_operator_flag+"完成";
	
	
	/**
	 * 选择采购计划 采购订单
	 */
	public static final String button_su_sucon_choosesuplan=prod_cggl+"."+"采购订单"+"."+dataauth_operator_flag+"选择采购计划";
	/**
	 * 执行情况查询 采购订单
	 */
	public static final String button_su_sucon_conper=prod_cggl+"."+"采购订单"+"."+dataauth_operator_flag+"执行情况查询";
	
	/**
	 * 复制 采购进货
	 */
	public static final String button_su_supur_copy=prod_cggl+"."+"采购进货"+"."+dataauth_operator_flag+"复制";
	
	
	/**
	 * 审核 采购进货
	 */
	public static final String button_su_supur_app=prod_cggl+"."+"采购进货"+"."+dataauth_operator_flag+"审核";
	
	/**
	 * 弃审 采购进货
	 */
	public static final String button_su_supur_unapp=prod_cggl+"."+"采购进货"+"."+dataauth_operator_flag+"弃审";
	
	/**
	 * 选择采购订单 采购进货
	 */
	public static final String button_su_supur_choosesucon=prod_cggl+"."+"采购进货"+"."+dataauth_operator_flag+"选择采购订单";
	
	
	/**
	 * 选择采购进货单 采购进货
	 */
	public static final String button_su_supur_choosesupur=prod_cggl+"."+"采购进货"+"."+dataauth_operator_flag+"选择采购进货单";
	
	/**
	 * 复制 采购发票
	 */
	public static final String button_su_suinv_copy=prod_cggl+"."+"采购发票"+"."+dataauth_operator_flag+"复制";
	
	/**
	 * 审核 采购发票
	 */
	public static final String button_su_suinv_app=prod_cggl+"."+"采购发票"+"."+dataauth_operator_flag+"审核";
	
	/**
	 * 弃审 采购发票
	 */
	public static final String button_su_suinv_unapp=prod_cggl+"."+"采购发票"+"."+dataauth_operator_flag+"弃审";
	
	/**
	 * 选择 进货单
	 */
	public static final String button_su_suinv_choosesupur=prod_cggl+"."+"采购发票"+"."+dataauth_operator_flag+"选择采购进货单";
	
	/**
	 * 查看进货 采购发票
	 */
	public static final String button_su_suinv_viewpur=prod_cggl+"."+"采购发票"+"."+dataauth_operator_flag+"查看进货";
	
	/**
	 * 复制 采购费用
	 */
	public static final String button_su_sufee_copy=prod_cggl+"."+"采购费用"+"."+dataauth_operator_flag+"复制";
	
	/**
	 * 审核  采购费用
	 */
	public static final String button_su_sufee_app=prod_cggl+"."+"采购费用"+"."+dataauth_operator_flag+"审核";
	
	/**
	 * 弃审  采购费用
	 */
	public static final String button_su_sufee_unapp=prod_cggl+"."+"采购费用"+"."+dataauth_operator_flag+"弃审";
	
	
	/**
	 * 选择采购进货单 采购费用
	 */
	public static final String button_su_sufee_chopur=prod_cggl+"."+"采购费用"+"."+dataauth_operator_flag+"选择采购进货单";
	
	
	/**
	 * 复制 采购调价
	 */
	public static final String button_su_suadjust_copy=prod_cggl+"."+"采购调价"+"."+dataauth_operator_flag+"复制";
	
	/**
	 * 审核  采购调价
	 */
	public static final String button_su_suadjust_app=prod_cggl+"."+"采购调价"+"."+dataauth_operator_flag+"审核";
	
	/**
	 * 弃审  采购调价
	 */
	public static final String button_su_suadjust_unapp=prod_cggl+"."+"采购调价"+"."+dataauth_operator_flag+"弃审";
	
	
	/**
	 * 选择采购进货单 采购调价
	 */
	public static final String button_su_suadjust_choosesupur=prod_cggl+"."+"采购调价"+"."+dataauth_operator_flag+"选择采购进货单";
	
	
	/**
	 * 生成订单   采购计划明细
	 */
	public static final String button_su_suplanrpt_gencon=prod_cggl+"."+"采购计划明细"+"."+dataauth_operator_flag+"生成订单";
	
	
	/**
	 * 查看订单   采购计划明细
	 */
	public static final String button_su_suplanrpt_viewcon=prod_cggl+"."+"采购计划明细"+"."+dataauth_operator_flag+"查看订单";
	
	
	/**
	 * 查看原单   采购计划明细
	 */
	public static final String button_su_suplanrpt_checkplan=prod_cggl+"."+"采购计划明细"+"."+dataauth_operator_flag+"查看原单";
	
	/**
	 * 查看原单  采购进货明细
	 */
	public static final String button_su_supurrpt_checkpur=prod_cggl+"."+"采购进货明细"+"."+dataauth_operator_flag+"查看原单";
	
	/**
	 * 查看发票  采购进货明细
	 */
	public static final String button_su_supurrpt_checkinv=prod_cggl+"."+"采购进货明细"+"."+dataauth_operator_flag+"查看发票";
	
	
	/**
	 * 查看订单  采购进货明细
	 */
	public static final String button_su_supurrpt_viewcons=prod_cggl+"."+"采购进货明细"+"."+dataauth_operator_flag+"查看订单";
	
	/**
	 * 查看原单  采购发票明细
	 */
	public static final String button_su_suinvrpt_checkorg=prod_cggl+"."+"采购发票明细"+"."+dataauth_operator_flag+"查看原单";
	
	
	/**
	 * 查看进货  采购发票明细
	 */
	public static final String button_su_suinvrpt_viewpurch=prod_cggl+"."+"采购发票明细"+"."+dataauth_operator_flag+"查看进货";
	
	
	/**
	 * 查看付款  采购发票明细
	 */
	public static final String button_su_suinvrpt_viewsupay=prod_cggl+"."+"采购发票明细"+"."+dataauth_operator_flag+"查看付款";
	
	/**
	 * 查看发票  采购价格分析
	 */
	public static final String button_su_suprice_viewinv=prod_cggl+"."+"采购价格分析"+"."+dataauth_operator_flag+"查看发票";
	/**
	 * 查看订单 采购订单到期预警
	 */
	public static final String button_su_sualert_viewcon=prod_cggl+"."+"采购订单到期预警"+"."+dataauth_operator_flag+"查看订单";
	
	/**
	 * 查看原单  采购订单查询
	 */
	public static final String button_su_suconrpt_checkcon=prod_cggl+"."+"采购订单查询"+"."+dataauth_operator_flag+"查看原单";
	
	/**
	 * 查看进货  采购订单明细
	 */
	public static final String button_su_sucondtlrpt_viewpur=prod_cggl+"."+"采购订单明细"+"."+dataauth_operator_flag+"查看进货";
	
	/**
	 * 查看计划  采购订单明细
	 */
	public static final String button_su_sucondtlrpt_viewplan=prod_cggl+"."+"采购订单明细"+"."+dataauth_operator_flag+"查看计划";
	
	/**
	 * 查看原单  采购订单明细
	 */
	public static final String button_su_sucondtlrpt_vieworg=prod_cggl+"."+"采购订单明细"+"."+dataauth_operator_flag+"查看原单";
	
	
	/**
	 * 查看明细  采购订单汇总
	 */
	public static final String button_su_sucondocrpt_viewcon=prod_cggl+"."+"采购订单汇总"+"."+dataauth_operator_flag+"查看明细";
	//// 应收应付//////
	
	/**
	 * 复制 收款单
	 */
	public static final String button_ss_sarec_copy=prod_ysyf+"."+"收款单"+"."+dataauth_operator_flag+"复制";
	
	
	/**
	 * 审核 收款单
	 */
	public static final String button_ss_sarec_app=prod_ysyf+"."+"收款单"+"."+dataauth_operator_flag+"审核";
	/**
	 * 弃审  收款单
	 */
	public static final String button_ss_sarec_unapp=prod_ysyf+"."+"收款单"+"."+dataauth_operator_flag+"弃审";
	
	/**
	 * 选择销售发票 收款单
	 */
	public static final String button_ss_sarec_choose=prod_ysyf+"."+"收款单"+"."+dataauth_operator_flag+"选择销售发票";
	
	/**
	 * 复制  付款单
	 */
	public static final String button_ss_supay_copy=prod_ysyf+"."+"付款单"+"."+dataauth_operator_flag+"复制";
	/**
	 * 审核   付款单
	 */
	public static final String button_ss_supay_app=prod_ysyf+"."+"付款单"+"."+dataauth_operator_flag+"审核";
	/**
	 * 弃审   付款单
	 */
	public static final String button_ss_supay_unapp=prod_ysyf+"."+"付款单"+"."+dataauth_operator_flag+"弃审";
	/**
	 * 选择采购发票  付款单
	 */
	public static final String button_ss_supay_choinv=prod_ysyf+"."+"付款单"+"."+dataauth_operator_flag+"选择采购发票";
	
	/**
	 * 查看原单 付款单明细
	 */
	public static final String button_ss_supaydtl_viewsource=prod_ysyf+"."+"付款单明细"+"."+dataauth_operator_flag+"查看原单";
	/**
	 * 查看发票  付款单明细
	 */
	public static final String button_ss_supaydtl_viewinvoce=prod_ysyf+"."+"付款单明细"+"."+dataauth_operator_flag+"查看发票";
	
	/**
	 * 查看付款单  付款单汇总
	 */
	public static final String button_ss_supaysum_viewsupay=prod_ysyf+"."+"付款单汇总"+"."+dataauth_operator_flag+"查看付款单";
	
	/**
	 * 查看原单   收款单查询
	 */
	public static final String button_ss_sarec_serach=prod_ysyf+"."+"收款单查询"+"."+dataauth_operator_flag+"查看原单";
	/**
	 * 查看收款明细   收款单查询
	 */
	public static final String button_ss_sarec_serachdtl=prod_ysyf+"."+"收款单查询"+"."+dataauth_operator_flag+"查看收款明细";
	
	/**
	 * 查看原单   收款单明细
	 */
	public static final String button_ss_sarecdtl_viewsource=prod_ysyf+"."+"收款单明细"+"."+dataauth_operator_flag+"查看原单";
	/**
	 * 销售发票  查看  收款单明细
	 */
	public static final String button_ss_sarecdtl_viewinvoce=prod_ysyf+"."+"收款单明细"+"."+dataauth_operator_flag+"查看发票";
	
	/**
	 * 查看收款  收款单汇总
	 */
	public static final String button_ss_sarec_serachsa=prod_ysyf+"."+"收款单汇总"+"."+dataauth_operator_flag+"查看收款";
	
	
	/**
	 *付款单  查看   付款单查询
	 */
	public static final String button_ss_supay_serach=prod_ysyf+"."+"付款单查询"+"."+dataauth_operator_flag+"查看原单";
	
	/**
	 *付款单  查看   付款单查询
	 */
	public static final String button_ss_supay_viewpay=prod_ysyf+"."+"付款单查询"+"."+dataauth_operator_flag+"查看付款";
	
	/**
	 *查看原单    采购付款一览
	 */
	public static final String button_ss_supay_cho=prod_ysyf+"."+"采购付款一览"+"."+dataauth_operator_flag+"查看原单";
	/**
	 *查看原单   销售收款一览
	 */
	public static final String button_ss_sarec_cho=prod_ysyf+"."+"销售收款一览"+"."+dataauth_operator_flag+"查看原单";
	/**
	 *查看原单   业务往来对账单
	 */
	public static final String button_ss_verrot_vieworg=prod_ysyf+"."+"业务往来对账单"+"."+dataauth_operator_flag+"查看原单";
	/**
	 *审核   核销单
	 */
	public static final String button_ss_veri_app=prod_ysyf+"."+"核销单"+"."+dataauth_operator_flag+"审核";
	
	/**
	 *弃审   核销单
	 */
	public static final String button_ss_veri_unapp=prod_ysyf+"."+"核销单"+"."+dataauth_operator_flag+"弃审";
	
	/**
	 *选应收   核销单
	 */
	public static final String button_ss_veri_chosa=prod_ysyf+"."+"核销单"+"."+dataauth_operator_flag+"选应收";
	/**
	 *选应付   核销单
	 */
	public static final String button_ss_veri_chosu=prod_ysyf+"."+"核销单"+"."+dataauth_operator_flag+"选应付";
	
	
	/**
	 *查看原单   核销单明细
	 */
	public static final String button_ss_veri_vieworg=prod_ysyf+"."+"核销单明细"+"."+dataauth_operator_flag+"查看原单";
	
	/**
	 *查看销售发票明细   核销单明细
	 */
	public static final String button_ss_veri_viewsainv=prod_ysyf+"."+"核销单明细"+"."+dataauth_operator_flag+"查看销售发票明细";
	
	
	/**
	 *查看采购发票明细   核销单明细
	 */
	public static final String button_ss_veri_viewsuinv=prod_ysyf+"."+"核销单明细"+"."+dataauth_operator_flag+"查看采购发票明细";
	
	/**
	 * 查看明细  应付账款汇总
	 */
	public static final String button_ss_paydoc_viewdtl=prod_ysyf+"."+"应付账款汇总"+"."+dataauth_operator_flag+"查看明细";
	
	/**
	 * 查看明细  应收账款汇总
	 */
	public static final String button_ss_recdoc_viewdtl=prod_ysyf+"."+"应收账款汇总"+"."+dataauth_operator_flag+"查看明细";
	/**
	 * 查看明细  预付账款汇总
	 */
	public static final String button_ss_prepaydoc_viewdtl=prod_ysyf+"."+"预付账款汇总"+"."+dataauth_operator_flag+"查看明细";
	/**
	 * 查看明细  预收账款汇总
	 */
	public static final String button_ss_prerecdoc_viewdtl=prod_ysyf+"."+"预收账款汇总"+"."+dataauth_operator_flag+"查看明细";
	/**
	 * 查看凭证  应付账款明细
	 */
	public static final String button_ss_paydtl_viewvou=prod_ysyf+"."+"应付账款明细"+"."+dataauth_operator_flag+"查看凭证";
	/**
	 * 查看凭证  应收账款明细
	 */
	public static final String button_ss_recdtl_viewvou=prod_ysyf+"."+"应收账款明细"+"."+dataauth_operator_flag+"查看凭证";
	/**
	 * 查看凭证  预付账款明细
	 */
	public static final String button_ss_prepaydtl_viewvou=prod_ysyf+"."+"预付账款明细"+"."+dataauth_operator_flag+"查看凭证";
	/**
	 * 查看凭证  预收账款明细
	 */
	public static final String button_ss_prerecdtl_viewvou=prod_ysyf+"."+"预收账款明细"+"."+dataauth_operator_flag+"查看凭证";

	/**
	 * 查看原单 应付账款明细
	 */
	public static final String button_ss_paydtl_vieworg=prod_ysyf+"."+"应付账款明细"+"."+dataauth_operator_flag+"查看原单";
	/**
	 * 查看原单 应收账款明细
	 */
	public static final String button_ss_recdtl_vieworg=prod_ysyf+"."+"应收账款明细"+"."+dataauth_operator_flag+"查看原单";
	/**
	 * 查看原单 预付账款明细
	 */
	public static final String button_ss_prepaydtl_vieworg=prod_ysyf+"."+"预付账款明细"+"."+dataauth_operator_flag+"查看原单";
	/**
	 * 查看原单 预收账款明细
	 */
	public static final String button_ss_prerecdtl_vieworg=prod_ysyf+"."+"预收账款明细"+"."+dataauth_operator_flag+"查看原单";
	
	
	/**
	 * 基础数据
	 */
	
	/**
	 * 新增大类   货品辅助属性
	 */
	public static final String button_base_goodsauxadd=prod_jcsj+"."+"货品辅助属性"+"."+dataauth_operator_flag+"新增大类";
	/**
	 * 指定货品属性   货品管理
	 */
	public static final String button_base_goodsaux=prod_jcsj+"."+"货品管理"+"."+dataauth_operator_flag+"指定货品属性";
	/**
	 * 清空货品属性   货品管理
	 */
	public static final String button_base_disgoodsaux=prod_jcsj+"."+"货品管理"+"."+dataauth_operator_flag+"清空货品属性";


	/**
	 * 仓库初始化
	 */
	/**
	 * 审核
	 */
	public static final String button_st_init_app=prod_jcsj+"."+"库存初始化"+"."+dataauth_operator_flag+"审核";
	/**
	 * 弃审
	 */
	public static final String button_st_init_unapp=prod_jcsj+"."+"库存初始化"+"."+dataauth_operator_flag+"弃审";
	/**
	 * 由库存初始化生成
	 */
	public static final String button_st_init_creskinit=prod_jcsj+"."+"存货初始化"+"."+dataauth_operator_flag+"由库存初始化生成";
	
	
	/**
	 * 应收初始化
	 */
	public static final String button_ss_init_srinit=prod_jcsj+"."+"应收应付初始化"+"."+dataauth_operator_flag+"应收初始";
	
	/**
	 * 应付初始化
	 */
	public static final String button_ss_init_spinit=prod_jcsj+"."+"应收应付初始化"+"."+dataauth_operator_flag+"应付初始";
	
	
	/**
	 * 预收初始化
	 */
	public static final String button_ss_init_rainit=prod_jcsj+"."+"应收应付初始化"+"."+dataauth_operator_flag+"预收初始";
	
	/**
	 * 预付初始化
	 */
	public static final String button_ss_init_painit=prod_jcsj+"."+"应收应付初始化"+"."+dataauth_operator_flag+"预付初始";
	
	/**
	 * 查看
	 */
	public static final String button_ss_init_view=prod_jcsj+"."+"应收应付初始化"+"."+dataauth_operator_flag+"查看";
	
	/**
	 * 由单位生成供应商
	 */
	public static final String button_ss_base_supsource=prod_jcsj+"."+"供应商管理"+"."+dataauth_operator_flag+"由单位生成";
	
	/**
	 * 由单位生成客户
	 */
	public static final String button_ss_base_custsource=prod_jcsj+"."+"客户管理"+"."+dataauth_operator_flag+"由单位生成";
	
	/**
	 * 由单位生成部门
	 */
	public static final String button_ss_base_comsource=prod_jcsj+"."+"部门管理"+"."+dataauth_operator_flag+"由单位生成";
	
	/**
	 * 设置期间
	 */
	public static final String button_ss_base_period=prod_jcsj+"."+"会计期间"+"."+dataauth_operator_flag+"设置期间";
	/**
	 * 预收初始化 指定科目
	 */
	public static final String button_ss_raappointaccount=prod_jcsj+"."+"预收初始化"+"."+dataauth_operator_flag+"指定科目";
	
	/**
	 * 预收初始化 生成总账
	 */
	public static final String button_ss_ragenglbalance=prod_jcsj+"."+"预收初始化"+"."+dataauth_operator_flag+"生成总账";
	
	/**
	 * 预付初始化 指定科目
	 */
	public static final String button_ss_paappointaccount=prod_jcsj+"."+"预付初始化"+"."+dataauth_operator_flag+"指定科目";
	
	/**
	 * 预付初始化 生成总账
	 */
	public static final String button_ss_pagenglbalance=prod_jcsj+"."+"预付初始化"+"."+dataauth_operator_flag+"生成总账";
	/**
	 * 应付初始化 指定科目
	 */
	public static final String button_ss_spappointaccount=prod_jcsj+"."+"应付初始化"+"."+dataauth_operator_flag+"指定科目";
	
	/**
	 * 应付初始化 生成总账
	 */
	public static final String button_ss_spgenglbalance=prod_jcsj+"."+"应付初始化"+"."+dataauth_operator_flag+"生成总账";
	
	/**
	 * 应收初始化 指定科目
	 */
	public static final String button_ss_srappointaccount=prod_jcsj+"."+"应收初始化"+"."+dataauth_operator_flag+"指定科目";
	/**
	 * 应收初始化 生成总账
	 */
	public static final String button_ss_srgenglbalance=prod_jcsj+"."+"应收初始化"+"."+dataauth_operator_flag+"生成总账";
	
	/**
	 * 预收初始化  导入
	 */
	public static final String button_ss_raimp=prod_jcsj+"."+"预收初始化"+"."+dataauth_operator_flag+"导入";
	/**
	 * 预收初始化  导出
	 */
	public static final String button_ss_raexp=prod_jcsj+"."+"预收初始化"+"."+dataauth_operator_flag+"导出";
	
	/**
	 * 预付初始化  导入
	 */
	public static final String button_ss_paimp=prod_jcsj+"."+"预付初始化"+"."+dataauth_operator_flag+"导入";
	/**
	 * 预付初始化  导出
	 */
	public static final String button_ss_paexp=prod_jcsj+"."+"预付初始化"+"."+dataauth_operator_flag+"导出";
	
	/**
	 * 应付初始化  导入
	 */
	public static final String button_ss_spimp=prod_jcsj+"."+"应付初始化"+"."+dataauth_operator_flag+"导入";
	/**
	 * 应付初始化  导出
	 */
	public static final String button_ss_spexp=prod_jcsj+"."+"应付初始化"+"."+dataauth_operator_flag+"导出";
	
	/**
	 * 应收初始化  导入
	 */
	public static final String button_ss_srimp=prod_jcsj+"."+"应收初始化"+"."+dataauth_operator_flag+"导入";
	/**
	 * 应收初始化  导出
	 */
	public static final String button_ss_srexp=prod_jcsj+"."+"应收初始化"+"."+dataauth_operator_flag+"导出";
	
	
	/**
	 * 暂估入库初始化  导入
	 */
	public static final String button_ss_saimp=prod_jcsj+"."+"暂估入库初始化"+"."+dataauth_operator_flag+"导入";
	/**
	 * 暂估入库初始化  导出
	 */
	public static final String button_ss_saexp=prod_jcsj+"."+"暂估入库初始化"+"."+dataauth_operator_flag+"导出";
	
	/**
	 * 未核销出库单  导入
	 */
	public static final String button_ss_suimp=prod_jcsj+"."+"未核销出库单"+"."+dataauth_operator_flag+"导入";
	/**
	 * 未核销出库单  导出
	 */
	public static final String button_ss_suexp=prod_jcsj+"."+"未核销出库单"+"."+dataauth_operator_flag+"导出";
	
	
	/**
	 * 编辑初始卡片
	 */
	public static final String button_csh_editinit=prod_jcsj+"."+"初始卡片清单"+"."+dataauth_operator_flag+"编辑卡片";
	
	/**
	 * 删除初始卡片
	 */
	public static final String button_csh_delinit=prod_jcsj+"."+"初始卡片清单"+"."+dataauth_operator_flag+"删除卡片";
	
	/**
	 * 销售计划
	 */
	/**
	 * copy 销售计划
	 */
	public static final String button_sa_saplan_copy=prod_xsgl+"."+"销售计划"+"."+dataauth_operator_flag+"复制";
	/**
	 * 审核 销售计划
	 */
	public static final String button_sa_saplan_app=prod_xsgl+"."+"销售计划"+"."+dataauth_operator_flag+"审核";
	
	/**
	 * 弃审 销售计划
	 */
	public static final String button_sa_saplan_unapp=prod_xsgl+"."+"销售计划"+"."+dataauth_operator_flag+"弃审";
	
	/**
	 * 明细中止 销售计划
	 */
	public static final String button_sa_saplan_dtlstop=prod_xsgl+"."+"销售计划"+"."+dataauth_operator_flag+"明细中止";
	/**
	 * 完成 销售计划
	 */
	public static final String button_sa_saplan_fin=prod_xsgl+"."+"销售计划"+"."+dataauth_operator_flag+"完成";
	
	/**
	 * 执行情况查询 销售计划
	 */
	public static final String button_sa_saplan_planper=prod_xsgl+"."+"销售计划"+"."+dataauth_operator_flag+"执行情况查询";
	
	
	//////销售订单///////
	/**
	 * copy 销售订单
	 */
	public static final String button_sa_sacon_copy=prod_xsgl+"."+"销售订单"+"."+dataauth_operator_flag+"复制";
	/**
	 * 审核 销售订单
	 */
	public static final String button_sa_sacon_app=prod_xsgl+"."+"销售订单"+"."+dataauth_operator_flag+"审核";
	
	/**
	 * 弃审 销售订单
	 */
	public static final String button_sa_sacon_unapp=prod_xsgl+"."+"销售订单"+"."+dataauth_operator_flag+"弃审";
	
	/**
	 * 明细中止 销售订单
	 */
	public static final String button_sa_sacon_dtlstop=prod_xsgl+"."+"销售订单"+"."+dataauth_operator_flag+"明细中止";
	/**
	 * 完成 销售订单
	 */
	public static final String button_sa_sacon_fin=prod_xsgl+"."+"销售订单"+"."+dataauth_operator_flag+"完成";	
	/**
	 * 选择销售计划 销售订单
	 */
	public static final String button_sa_sacon_choplan=prod_xsgl+"."+"销售订单"+"."+dataauth_operator_flag+"选择销售计划";	
	/**
	 * 执行情况查询 销售订单
	 */
	public static final String button_sa_sacon_conper=prod_xsgl+"."+"销售订单"+"."+dataauth_operator_flag+"执行情况查询";	
	
	/**
	 * copy 销售发货
	 */
	public static final String button_sa_sasell_copy=prod_xsgl+"."+"销售发货"+"."+dataauth_operator_flag+"复制";
	/**
	 * 审核 销售发货
	 */
	public static final String button_sa_sasell_app=prod_xsgl+"."+"销售发货"+"."+dataauth_operator_flag+"审核";
	
	/**
	 * 弃审 销售发货
	 */
	public static final String button_sa_sasell_unapp=prod_xsgl+"."+"销售发货"+"."+dataauth_operator_flag+"弃审";
	
	/**
	 * 选择销售订单 销售发货
	 */
	public static final String button_sa_sasell_chsason=prod_xsgl+"."+"销售发货"+"."+dataauth_operator_flag+"选择销售订单";
	/**
	 * 选择销售出库单 销售发货
	 */
	public static final String button_sa_sasell_chastout=prod_xsgl+"."+"销售发货"+"."+dataauth_operator_flag+"选择销售出库单";
	
	
	/**
	 * copy 委托销售
	 */
	public static final String button_sa_saentsell_copy=prod_xsgl+"."+"委托销售"+"."+dataauth_operator_flag+"复制";
	/**
	 * 审核 委托销售
	 */
	public static final String button_sa_saentsell_app=prod_xsgl+"."+"委托销售"+"."+dataauth_operator_flag+"审核";
	
	/**
	 * 弃审 委托销售
	 */
	public static final String button_sa_saentsell_unapp=prod_xsgl+"."+"委托销售"+"."+dataauth_operator_flag+"弃审";
	
	/**
	 * 选择销售订单 委托销售
	 */
	public static final String button_sa_saentsell_chsason=prod_xsgl+"."+"委托销售"+"."+dataauth_operator_flag+"选择销售订单";
	/**
	 * 选择委托销售出库单 委托销售
	 */
	public static final String button_sa_saentsell_chastout=prod_xsgl+"."+"委托销售"+"."+dataauth_operator_flag+"选择委托销售出库单";
	
	
	/**
	 * copy 销售发票
	 */
	public static final String button_sa_sainv_copy=prod_xsgl+"."+"销售发票"+"."+dataauth_operator_flag+"复制";
	/**
	 * 审核 销售发票
	 */
	public static final String button_sa_sainv_app=prod_xsgl+"."+"销售发票"+"."+dataauth_operator_flag+"审核";
	
	/**
	 * 弃审 销售发票
	 */
	public static final String button_sa_sainv_unapp=prod_xsgl+"."+"销售发票"+"."+dataauth_operator_flag+"弃审";
	
	/**
	 * 选择销售发货单 销售发票
	 */
	public static final String button_sa_sainv_chosell=prod_xsgl+"."+"销售发票"+"."+dataauth_operator_flag+"选择销售发货";
	/**
	 * 选择委托代销 销售发票
	 */
	public static final String button_sa_sainv_choentsell=prod_xsgl+"."+"销售发票"+"."+dataauth_operator_flag+"选择委托代销";
	
	/**
	 * 查看原单 销售计划 明细
	 */
	public static final String button_sa_sarpt_checkplan=prod_xsgl+"."+"销售计划明细"+"."+dataauth_operator_flag+"查看原单";
	/**
	 * 查看原单 销售订单 查询
	 */
	public static final String button_sa_sarpt_checkcon=prod_xsgl+"."+"销售订单查询"+"."+dataauth_operator_flag+"查看原单";
		
	/**
	 * 查看原单 销售发货(委托销售) 明细
	 */
	public static final String button_sa_sarpt_checksell=prod_xsgl+"."+"销售发货(委托销售)明细"+"."+dataauth_operator_flag+"查看原单";
	
	/**
	 * 查看订单 销售发货(委托销售) 明细
	 */
	public static final String button_sa_sarpt_viewcons=prod_xsgl+"."+"销售发货(委托销售)明细"+"."+dataauth_operator_flag+"查看订单";
	/**
	 * 查看发票 销售发货(委托销售) 明细
	 */
	public static final String button_sa_sarpt_viewinv=prod_xsgl+"."+"销售发货(委托销售)明细"+"."+dataauth_operator_flag+"查看发票";
	
	/**
	 * 查看原单 销售发票 明细
	 */
	public static final String button_sa_sarpt_checkinv=prod_xsgl+"."+"销售发票明细"+"."+dataauth_operator_flag+"查看原单";
	/**
	 * 查看发货 销售发票 明细
	 */
	public static final String button_sa_sarpt_viewsell=prod_xsgl+"."+"销售发票明细"+"."+dataauth_operator_flag+"查看发货";
	/**
	 * 查看收款 销售发票 明细
	 */
	public static final String button_sa_sarpt_viewsarec=prod_xsgl+"."+"销售发票明细"+"."+dataauth_operator_flag+"查看收款";
	/**
	 * 生成订单 销售计划 明细
	 */
	public static final String button_sa_sarpt_gencon=prod_xsgl+"."+"销售计划明细"+"."+dataauth_operator_flag+"生成订单";
	
	/**
	 * 导出 销售发货(委托销售) 明细
	 */
	public static final String button_sa_sarpt_exp=prod_xsgl+"."+"销售发货(委托销售)明细"+"."+dataauth_operator_flag+"导出";
	
	/**
	 * 导出 销售发票 明细
	 */
	public static final String button_sa_sarpt_exp1=prod_xsgl+"."+"销售发票明细"+"."+dataauth_operator_flag+"导出";
	
	/**
	 * 查看发票 销售价格分析
	 */
	public static final String button_sa_saprice_viewinv=prod_xsgl+"."+"销售价格分析"+"."+dataauth_operator_flag+"查看发票";
	
	/**
	 * 查看订单 销售订单到期预警
	 */
	public static final String button_sa_saalert_viewcon=prod_xsgl+"."+"销售订单到期预警"+"."+dataauth_operator_flag+"查看订单";
	
	/**
	 * 查看订单 销售计划明细
	 */
	public static final String button_sa_sarpt_viewcon=prod_xsgl+"."+"销售计划明细"+"."+dataauth_operator_flag+"查看订单";
	
	/**
	 * 查看发货 销售订单明细
	 */
	public static final String button_sa_sacondtlrpt_viewsell=prod_xsgl+"."+"销售订单明细"+"."+dataauth_operator_flag+"查看发货";
	/**
	 * 查看计划 销售订单明细
	 */
	public static final String button_sa_sacondtlrpt_viewplan=prod_xsgl+"."+"销售订单明细"+"."+dataauth_operator_flag+"查看计划";
	/**
	 * 查看原单 销售订单明细
	 */
	public static final String button_sa_sacondtlrpt_vieworg=prod_xsgl+"."+"销售订单明细"+"."+dataauth_operator_flag+"查看原单";
	
	/**
	 * 查看明细 销售订单汇总
	 */
	public static final String button_sa_sacondocrpt_viewcon=prod_xsgl+"."+"销售订单汇总"+"."+dataauth_operator_flag+"查看明细";
	
	/**
	 * 预估毛利 销售发票
	 */
	public static final String button_sa_sainv_grofit=prod_xsgl+"."+"销售发票"+"."+dataauth_operator_flag+"预估毛利";
	/**
	 * 预估毛利 销售发货
	 */
	public static final String button_sa_sasell_grofit=prod_xsgl+"."+"销售发货"+"."+dataauth_operator_flag+"预估毛利";
	/**
	 * 预估毛利 委托销售
	 */
	public static final String button_sa_saentsell_grofit=prod_xsgl+"."+"委托销售"+"."+dataauth_operator_flag+"预估毛利";
	
	/**
	 * 预估毛利 销售订单
	 */
	public static final String button_sa_sacon_grofit=prod_xsgl+"."+"销售订单"+"."+dataauth_operator_flag+"预估毛利";
	/**
	 * 销售计划 查看订单
	 */
	public static final String button_sa_saplan_viewcon=prod_xsgl+"."+"销售计划"+"."+dataauth_operator_flag+"查看订单";
	
	/**
	 * 复制 销售报价单
	 */
	public static final String button_sa_salist_copy=prod_xsgl+"."+"销售报价单"+"."+dataauth_operator_flag+"复制";
	/**
	 * 审核  销售报价单
	 */
	public static final String button_sa_salist_app=prod_xsgl+"."+"销售报价单"+"."+dataauth_operator_flag+"审核";
	/**
	 * 弃审  销售报价单
	 */
	public static final String button_sa_salist_unapp=prod_xsgl+"."+"销售报价单"+"."+dataauth_operator_flag+"弃审";
	/**
	 * 选择BOM  销售报价单
	 */
	public static final String button_sa_salist_bom=prod_xsgl+"."+"销售报价单"+"."+dataauth_operator_flag+"选择BOM";
	/**
	 * 查看原单 销售报价单查询
	 */
	public static final String button_sa_salistrpt_vieworg=prod_xsgl+"."+"销售报价单查询"+"."+dataauth_operator_flag+"查看原单";
	
	
	/**
	 * 仓库管理.出入库管理.记账
	 */
	public static final String button_st_iomanager_keep = prod_ckgl+"."+"出入库管理"+"."+dataauth_operator_flag+"记账";
	/**
	 * 仓库管理.出入库管理.反记账
	 */
	public static final String button_st_iomanager_unkeep = prod_ckgl+"."+"出入库管理"+"."+dataauth_operator_flag+"反记账";
	/**
	 * 仓库管理.出入库管理.查看原单
	 */
	public static final String button_st_iomanager_vieorg = prod_ckgl+"."+"出入库管理"+"."+dataauth_operator_flag+"查看原单";
	/**
	 * 仓库管理.出入库查询.查看原单
	 */
	public static final String button_st_iomanagerrpt_vieorg = prod_ckgl+"."+"出入库查询"+"."+dataauth_operator_flag+"查看原单";
	
	/**
	 * 审核 其他入库单
	 */
	public static final String button_st_stin_app=prod_ckgl+"."+"其他入库单"+"."+dataauth_operator_flag+"审核";
	/**
	 * 弃审 其他入库单
	 */
	public static final String button_st_stin_unapp=prod_ckgl+"."+"其他入库单"+"."+dataauth_operator_flag+"弃审";
	
	/**
	 * copy 其他入库单
	 */
	public static final String button_st_stin_copy=prod_ckgl+"."+"其他入库单"+"."+dataauth_operator_flag+"复制";
	
	/**
	 * 审核 其他出库单
	 */
	public static final String button_st_stout_app=prod_ckgl+"."+"其他出库单"+"."+dataauth_operator_flag+"审核";
	/**
	 * 弃审 其他出库单
	 */
	public static final String button_st_stout_unapp=prod_ckgl+"."+"其他出库单"+"."+dataauth_operator_flag+"弃审";
	
	/**
	 * copy 其他出库单
	 */
	public static final String button_st_stout_COPY=prod_ckgl+"."+"其他出库单"+"."+dataauth_operator_flag+"复制";
	
	/**
	 * 审核调拨单
	 */
	public static final String button_st_sttrace_app=prod_ckgl+"."+"调拨单"+"."+dataauth_operator_flag+"审核";
	
	/**
	 * 弃审调拨单
	 */
	public static final String button_st_sttrace_unapp=prod_ckgl+"."+"调拨单"+"."+dataauth_operator_flag+"弃审";
	
	/**
	 * copy 调拨单
	 */
	public static final String button_st_sttrace_COPY=prod_ckgl+"."+"调拨单"+"."+dataauth_operator_flag+"复制";
	
	/**
	 * 审核 报损单
	 */
	public static final String button_st_stls_app=prod_ckgl+"."+"报损单"+"."+dataauth_operator_flag+"审核";
	/**
	 * 弃审 报损单
	 */
	public static final String button_st_stls_unapp=prod_ckgl+"."+"报损单"+"."+dataauth_operator_flag+"弃审";
	/**
	 * 引入 报损单
	 */
	public static final String button_st_stls_imp=prod_ckgl+"."+"报损单"+"."+dataauth_operator_flag+"引入";
	
	/**
	 * 引出 报损单
	 */
	public static final String button_st_stls_out=prod_ckgl+"."+"报损单"+"."+dataauth_operator_flag+"引出";
	
	/**
	 * 审核 报溢单
	 */
	public static final String button_st_stof_app=prod_ckgl+"."+"报溢单"+"."+dataauth_operator_flag+"审核";
	/**
	 * 弃审 报溢单
	 */
	public static final String button_st_stof_unapp=prod_ckgl+"."+"报溢单"+"."+dataauth_operator_flag+"弃审";
	/**
	 * 引入 报溢单
	 */
	public static final String button_st_stof_imp=prod_ckgl+"."+"报溢单"+"."+dataauth_operator_flag+"引入";
	
	/**
	 * 引出报溢单
	 */
	public static final String button_st_stof_out=prod_ckgl+"."+"报溢单"+"."+dataauth_operator_flag+"引出";
	
	/**
	 * 盘点
	 */
	public static final String button_st_inventory=prod_ckgl+"."+"盘点表"+"."+dataauth_operator_flag+"盘点";
	
	/**
	 * 审核 盘点表明细
	 */
	public static final String button_st_inventorydtl_app=prod_ckgl+"."+"盘点表明细"+"."+dataauth_operator_flag+"审核";
	/**
	 * 弃审 盘点表明细
	 */
	public static final String button_st_inventorydtl_unapp=prod_ckgl+"."+"盘点表明细"+"."+dataauth_operator_flag+"弃审";
	/**
	 * 引入 盘点表明细
	 */
	public static final String button_st_inventorydtl_imp=prod_ckgl+"."+"盘点表明细"+"."+dataauth_operator_flag+"引入";
	
	/**
	 * 引出盘点表明细
	 */
	public static final String button_st_inventorydtl_out=prod_ckgl+"."+"盘点表明细"+"."+dataauth_operator_flag+"引出";
	
	/**
	 * 查看报损单  盘点表明细
	 */
	public static final String button_st_inventorydtl_viewls=prod_ckgl+"."+"盘点表明细"+"."+dataauth_operator_flag+"查看报损单";
	
	/**
	 * 查看报溢单  盘点表明细
	 */
	public static final String button_st_inventorydtl_viewof=prod_ckgl+"."+"盘点表明细"+"."+dataauth_operator_flag+"查看报溢单";
	
	/**
	 * 处理损溢
	 */
	public static final String button_st_inventorydtl_handle=prod_ckgl+"."+"盘点表明细"+"."+dataauth_operator_flag+"处理损溢";
	/**
	 * 删除损溢
	 */
	public static final String button_st_inventorydtl_unhandle=prod_ckgl+"."+"盘点表明细"+"."+dataauth_operator_flag+"删除损溢";
	
	
	/**
	 * 查看入库  入库汇总查询
	 */
	public static final String button_st_rpt_insum_viewin=prod_ckgl+"."+"入库汇总查询"+"."+dataauth_operator_flag+"查看入库";
	
	/**
	 * 查看出库 出库汇总查询
	 */
	public static final String button_st_rpt_outsum_viewout=prod_ckgl+"."+"出库汇总查询"+"."+dataauth_operator_flag+"查看出库";
	
	/**
	 * 查看可销库存 安全库存预警查询
	 */
	public static final String button_st_rpt_safeint_viewint=prod_ckgl+"."+"安全库存预警查询"+"."+dataauth_operator_flag+"查看可销库存";
	
	/**
	 * 查看出入库 保质期预警查询
	 */
	public static final String button_st_rpt_warn_viewio=prod_ckgl+"."+"保质期预警查询"+"."+dataauth_operator_flag+"查看出入库";
	
	/*
	 * 存货核算-　存货出库核算
	 */
	/**
	 * 成本核算
	 */
	public static final String button_sk_cost_calc = prod_chhs+"."+"存货出库核算"+"."+dataauth_operator_flag+"成本核算";
	/**
	 * 结账
	 */
	public static final String button_sk_checkout = prod_chhs+"."+"业务期末结账"+"."+dataauth_operator_flag+"结账";
	/**
	 * 反结账
	 */
	public static final String button_sk_uncheckout = prod_chhs+"."+"业务期末结账"+"."+dataauth_operator_flag+"反结账";
	
	/**
	 * 审核 and 弃审 for the 成本调整 segment under prod_chhs. 弃审 is the reverse-approval word used across
	 * the business modules.
	 */
	public static final String button_sk_adjust_app = prod_chhs+"."+"成本调整"+"."+dataauth_operator_flag+"审核";

	/**
	 * Reverse of button_sk_adjust_app.
	 */
	public static final String button_sk_adjust_unapp = prod_chhs+"."+"成本调整"+"."+dataauth_operator_flag+"弃审";
	
	/**
	 * The four 业务生成凭证 keys cover generating the voucher, rolling it back, viewing it, and viewing
	 * the source document.
	 */
	public static final String button_sk_genvou = prod_chhs+"."+"业务生成凭证"+"."+dataauth_operator_flag+"生成凭证";
	/**
	 * Rolling back uses the action 回退凭证, the same word as button_zdht under 自动摊销, but the segment
	 * differs.
	 */
	public static final String button_sk_backvou = prod_chhs+"."+"业务生成凭证"+"."+dataauth_operator_flag+"回退凭证";
	/**
	 * 查看凭证 also exists under 业务凭证序时簿 (button_sk_viewvouc), and the segment separates the two.
	 */
	public static final String button_sk_viewvou = prod_chhs+"."+"业务生成凭证"+"."+dataauth_operator_flag+"查看凭证";
	/**
	 * 查看原单 recurs under many segments in this file; here it belongs to 业务生成凭证.
	 */
	public static final String button_sk_vieworg = prod_chhs+"."+"业务生成凭证"+"."+dataauth_operator_flag+"查看原单";
	
	/**
	 * Three 导出 keys on separate query segments, so each query's export has its own key.
	 */
	public static final String button_sk_sadtl = prod_chhs+"."+"销售成本明细查询"+"."+dataauth_operator_flag+"导出";
	/**
	 * Export from 销售成本汇总查询, which differs from button_sk_sadtl only in the segment.
	 */
	public static final String button_sk_sadoc = prod_chhs+"."+"销售成本汇总查询"+"."+dataauth_operator_flag+"导出";
	/**
	 * Export from 货品成本查询, the third costing export key.
	 */
	public static final String button_sk_goodsprice = prod_chhs+"."+"货品成本查询"+"."+dataauth_operator_flag+"导出";
	
	/**
	 * These two keys start with prod_jcsj and share the 存货初始化 segment with
	 * button_st_init_creskinit.
	 */
	public static final String button_sk_appointaccount = prod_jcsj+"."+"存货初始化"+"."+dataauth_operator_flag+"指定存货核算科目";
	/**
	 * 生成总账 also appears under the cashier, receivable and payable initialization and 期初卡片
	 * segments; here it belongs to 存货初始化.
	 */
	public static final String button_sk_genglbalance = prod_jcsj+"."+"存货初始化"+"."+dataauth_operator_flag+"生成总账";
	
	/**
	 * Second key on 存货出库核算, after button_sk_cost_calc.
	 */
	public static final String button_sk_cost_collog = prod_chhs+"."+"存货出库核算"+"."+dataauth_operator_flag+"核算日志";
	
	/**
	 * 存货核算-凭证模板
	 */
	public static final String button_sk_busimode_proj = prod_chhs+"."+"业务凭证模板"+"."+dataauth_operator_flag+"核算项目";
	/**
	 * 设为默认 and 取消默认 share the 业务凭证模板 segment with button_sk_busimode_proj.
	 */
	public static final String button_sk_busimode_moren = prod_chhs+"."+"业务凭证模板"+"."+dataauth_operator_flag+"设为默认";
	/**
	 * Reverse of button_sk_busimode_moren.
	 */
	public static final String button_sk_busimode_quxiao = prod_chhs+"."+"业务凭证模板"+"."+dataauth_operator_flag+"取消默认";
	
	/**
	 * 存货核算-业务凭证序时簿
	 */
	public static final String button_sk_viewvouc= prod_chhs+"."+"业务凭证序时簿"+"."+dataauth_operator_flag+"查看凭证";
	
	
	/**
	 * 生产管理
	 */
	/**
	 * 启用
	 */
	public static final String button_pd_bomstart= prod_jcsj+"."+"BOM管理"+"."+dataauth_operator_flag+"启用";
	
	/**
	 * The BOM keys, though grouped under the production heading, use prod_jcsj; this one is the
	 * 反启用 partner of button_pd_bomstart.
	 */
	public static final String button_pd_bomunstart= prod_jcsj+"."+"BOM管理"+"."+dataauth_operator_flag+"反启用";
	
	/**
	 * 停用
	 */
	public static final String button_pd_bomstop= prod_jcsj+"."+"BOM管理"+"."+dataauth_operator_flag+"停用";
	
	/**
	 * 复制
	 */
	public static final String button_pd_bomcopy= prod_jcsj+"."+"BOM管理"+"."+dataauth_operator_flag+"复制";
	
	/**
	 * 多选材料
	 */
	public static final String button_pd_bomchoose= prod_jcsj+"."+"BOM管理"+"."+dataauth_operator_flag+"多选材料";

	
	/**
	 * 审核
	 */
	public static final String button_pd_taskapp= prod_scgl+"."+"生产任务单"+"."+dataauth_operator_flag+"审核";
	
	/**
	 * 弃审
	 */
	public static final String button_pd_taskunapp= prod_scgl+"."+"生产任务单"+"."+dataauth_operator_flag+"弃审";
	
	/**
	 * 完工
	 */
	public static final String button_pd_taskfin= prod_scgl+"."+"生产任务单"+"."+dataauth_operator_flag+"完工";
	
	/**
	 * 中止
	 */
	public static final String button_pd_taskstop= prod_scgl+"."+"生产任务单"+"."+dataauth_operator_flag+"中止";
	
	/**
	 * 由销售订单生成
	 */
	public static final String button_pd_tasksa= prod_scgl+"."+"生产任务单"+"."+dataauth_operator_flag+"由销售订单生成";
	
	/**
	 * 采购建议
	 */
	public static final String button_pd_tasksu= prod_scgl+"."+"生产任务单"+"."+dataauth_operator_flag+"采购建议";
	
	/**
	 * 审核
	 */
	public static final String button_pd_pickapp= prod_scgl+"."+"生产领料单"+"."+dataauth_operator_flag+"审核";
	
	/**
	 * 弃审
	 */
	public static final String button_pd_pickunapp= prod_scgl+"."+"生产领料单"+"."+dataauth_operator_flag+"弃审";
	
	/**
	 * 选择任务单
	 */
	public static final String button_pd_pickttask= prod_scgl+"."+"生产领料单"+"."+dataauth_operator_flag+"选择任务单";
	
	/**
	 * 选择领料单
	 */
	public static final String button_pd_picktpick= prod_scgl+"."+"生产领料单"+"."+dataauth_operator_flag+"选择领料单";
	
	/**
	 * 选择BOM
	 */
	public static final String button_pd_picktbom= prod_scgl+"."+"生产领料单"+"."+dataauth_operator_flag+"BOM";
	
	
	/**
	 * 选择任务单
	 */
	public static final String button_pd_wipttask= prod_scgl+"."+"在制品产量录入"+"."+dataauth_operator_flag+"选择任务单";
	
	
	/**
	 * 审核
	 */
	public static final String button_pd_feeapp= prod_scgl+"."+"费用分摊单"+"."+dataauth_operator_flag+"审核";
	
	/**
	 * 弃审
	 */
	public static final String button_pd_feeunapp= prod_scgl+"."+"费用分摊单"+"."+dataauth_operator_flag+"弃审";
	
	
	/**
	 * 选择产品入库单
	 */
	public static final String button_pd_feetacc= prod_scgl+"."+"费用分摊单"+"."+dataauth_operator_flag+"选择产品入库单";
	
	/**
	 * 分摊
	 */
	public static final String button_pd_feeshar= prod_scgl+"."+"费用分摊单"+"."+dataauth_operator_flag+"分摊";
	
	/**
	 * 选择任务单
	 */
	public static final String button_pd_accept_chotask= prod_scgl+"."+"产品入库单"+"."+dataauth_operator_flag+"选择任务单";
	
	/**
	 * 选择产品入库单
	 */
	public static final String button_pd_accept_choaccept= prod_scgl+"."+"产品入库单"+"."+dataauth_operator_flag+"选择产品入库单";
	
	/**
	 * 审核
	 */
	public static final String button_pd_accept_approval= prod_scgl+"."+"产品入库单"+"."+dataauth_operator_flag+"审核";
	
	/**
	 * copy
	 */
	public static final String button_pd_accept_copy= prod_scgl+"."+"产品入库单"+"."+dataauth_operator_flag+"复制";
	
	/**
	 * 弃审
	 */
	public static final String button_pd_accept_unapproval= prod_scgl+"."+"产品入库单"+"."+dataauth_operator_flag+"弃审";
	/**
	 * 查看原单.费用分摊单序时簿
	 */
	public static final String button_pd_fee_vieworg = prod_scgl+"."+"费用分摊单序时簿"+"."+dataauth_operator_flag+"查看原单";
	
	/**
	 * 查看原单 keys for four 序时簿 screens, differing only in the segment, except
	 * button_pd_tasksum_viewdtl, which uses 查看明细.
	 */
	public static final String button_pd_pick_vieworg = prod_scgl+"."+"生产领料单序时簿"+"."+dataauth_operator_flag+"查看原单";
	
	/**
	 * Segment 生产任务单序时簿, which it shares with the 查看明细 key below.
	 */
	public static final String button_pd_tasksum_vieworg = prod_scgl+"."+"生产任务单序时簿"+"."+dataauth_operator_flag+"查看原单";
	
	/**
	 * Same segment as button_pd_tasksum_vieworg, with the action 查看明细.
	 */
	public static final String button_pd_tasksum_viewdtl = prod_scgl+"."+"生产任务单序时簿"+"."+dataauth_operator_flag+"查看明细";
	
	/**
	 * The 查看原单 key for 产品入库单序时簿.
	 */
	public static final String button_pd_acc_vieworg = prod_scgl+"."+"产品入库单序时簿"+"."+dataauth_operator_flag+"查看原单";
	/**
	 * 查看原单.生产任务单明细表
	 */
	public static final String button_pd_taskdtl_vieworg = prod_scgl+"."+"生产任务单明细表"+"."+dataauth_operator_flag+"查看原单";
	/**
	 * The action text is 取材料缺省成本; callers obtain the key through this field's value, whatever its
	 * name suggests.
	 */
	public static final String button_pd_taskdtl_viewcost = prod_scgl+"."+"生产任务单明细表"+"."+dataauth_operator_flag+"取材料缺省成本";
	
	/**
	 * warninfo and warnmessage hold the same title and text that isActionAble shows, but the
	 * method passes its own literals. Editing these fields alone does not change that dialog.
	 */
	public static final String warninfo ="提示:";
	/**
	 * Message text only; any caller that shows it picks its own dialog call.
	 */
	public static final String warnmessage="您没有操作权限,请联系系统管理员!";

	/**
	 * 判断某项操作是不是可以执行
	 * @param authname
	 */
	public static int isActionAble(String authname){
		// A null or empty authname skips the check and falls through to return 0, so an unset key
		// is treated as permitted. The null test comes first, so length() is never called on null.
		// For example, isActionAble(null) and isActionAble("") both return 0 without contacting
		// ClientauthManager.
		if (authname != null && authname.length() > 0){
			// Asks the ClientauthManager singleton with the exact key text. A key built from prod_
			// fields carries the product names fixed at class initialization.
			if (!ClientauthManager.getInstance().isActionenable(authname)) {
				// The dialog is raised here, before -1 is returned, so a caller that gets -1 only
				// needs to abandon its action.
				CMessageDialog.errorMessage("提示:", "您没有操作权限,请联系系统管理员!");
				// Callers must test the int result: -1 means denied, and 0 means allowed or
				// unchecked. No other value is returned.
				return -1;
			}
		}
		// Reached both for an allowed key and for a null or empty one, so 0 alone does not tell a
		// caller whether a check actually ran.
		return 0;
	}
}
