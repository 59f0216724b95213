# 期初余额条件
名称=总账.科目期初余额.期初余额_card
类型=卡片
描述=期初余额条件
列=fmid,number,币别,编辑=combobox
