/*
 * Holds the shared integer and string codes for bill, task, stock, notification, currency, timer
 * and batch states, plus a nested group of attribute key names. Alongside them are stateless
 * static helpers that turn data into display text, colour resources, a locale or input filters.
 * getCurrencyLocal switches on the CURRENCY_TYPE codes, and the price and number filter factories
 * both delegate to decimalLengthLimitFilter; otherwise no helper calls another. The two date
 * helpers read the clock on every call and parse both the current time and the deadline with one
 * pattern, so they compare at minute or day precision. No helper keeps state between calls, so
 * they can be called in any order.
 */
package com.jaltero;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import com.jaltero.bean.OrderAddress;
import com.jaltero.newcorepro.R;
import com.jaltero.util.DataFormatUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 移动端生产管理系统需要用到的常量集合
 */
public class AppConstants {

    /**
     * 枚举：字典类型
     * CUSTOMER 客户
     * SUPPLIER 供应商
     */
    public static final int TYPE_CUSTOMER = 1;
    public static final int TYPE_SUPPLIER = 2;

    /**
     * Order and purchase codes reuse the values 1 and 2 of the customer and supplier codes above,
     * so a bare int does not tell which group it came from.
     */
    public static final int TYPE_ORDER = 1;
    public static final int TYPE_PURCHASE = 2;

    /**
     * 单据状态枚举
     * BILL_PENDING 待生产
     * BILL_PRODUCTING 生产中
     * BILL_ABADON 已终止
     * BILL_FINISH 已完成
     */
    public static final int BILL_PENDING = 0;
    public static final int BILL_PRODUCTING = 1;
    public static final int BILL_ABADON = 2;
    /**
     * Finished is 100 rather than 3, which leaves a gap after the abandoned state; the task states
     * below use the same 0, 1, 2, 100 layout, with 2 named discard there.
     */
    public static final int BILL_FINISH = 100;
    public static final int BILL_TAG =6;
    public static final int PROCUREMENT_TAG =5;

    /**
     * 枚举: 任务状态
     * BILL_TASK_PENDING 等待处理
     * BILL_TASK_DOING 正在处理
     * BILL_TASK_FINISHED 已完成
     * BILL_TASK_DISCARD 已终止
     */
    public static final int BILL_TASK_PENDING = 0;
    public static final int BILL_TASK_DOING = 1;
    public static final int BILL_TASK_DISCARD = 2;
    public static final int BILL_TASK_FINISHED = 100;
    public static final int BILL_TASK_NOT_PREPARE_MATERIAL = 5;

    /**
     * Values are exact upper-case strings; a second group with the differently spelled
     * STOCK_TASK_TYPE_ prefix further down holds more task type strings.
     */
    public static final String STOCKTASK_TYPE_PRODUCTIONIN_QC = "PRODUCTION_QC";
    public static final String STOCKTASK_TYPE_MATERIAL_REQUIREMENT = "MATERIAL_REQUIREMENT";
    public static final String STOCKTASK_TYPE_PRODUCTIONIN = "PRODUCTION";
    public static final String STOCKTASK_TYPE_MATERIAL_RETURN = "MATERIAL_RETURN";
    public static final String STOCKTASK_TYPE_PROCEDURE_QC = "PROCEDURE_QC";
    public static final String STOCKTASK_TYPE_PURCHASEIN = "PURCHASE";

    /**
     * 枚举: 账款状态
     * FREE_ACCOUNT 账期
     * PAID_ACCOUNT 现款
     */
    public static final int FREE_ACCOUNT = 0;
    public static final int PAID_ACCOUNT = 1;

    /**
     * 枚举：开票状态
     * NO_INVOICE 不开发票
     * NORMAL_INVOICE 普通发票；
     * TAX_INVOICE 增值税发票
     */
    public static final int NO_INVOICE = 0;
    public static final int NORMAL_INVOICE = 1;
    public static final int TAX_INVOICE = 2;

    /**
     * Shares its name with the MATERIAL_REQUIREMENT stock task string above but is an int, 10, so
     * the two are not interchangeable.
     */
    public static final int MATERIAL_REQUIREMENT = 10;

    /**
     * 枚举: 客户分类
     * CLIENT_SUPPLIER=0 供应商
     * CLIENT_CUSTOMER=1 客户
     * CLIENT_MASTER=2 主账
     */
    public static final int CLIENT_SUPPLIER = 0;
    /**
     * Client categories count from 0 with supplier first, unlike TYPE_CUSTOMER and TYPE_SUPPLIER
     * which are 1 and 2, so the two supplier codes are different numbers.
     */
    public static final int CLIENT_CUSTOMER = 1;
    public static final int CLIENT_MASTER = 2;

    /**
     * 枚举：付款方式
     * FREE_CLIENT_TYPE 免费版
     * PAID_CLIENT_TYPE 付费版
     */
    public static final int FREE_CLIENT_TYPE = 1;
    public static final int PAID_CLIENT_TYPE = 2;

    /**
     * 币种
     * CNY=1 RMB
     * USD=2 美元
     * EUR=3 欧元
     * JPY=5 日元
     */
    public static final int CURRENCY_TYPE_CNY = 1;
    public static final int CURRENCY_TYPE_USD = 2;
    public static final int CURRENCY_TYPE_EUR = 3;
    public static final int CURRENCY_TYPE_JPY = 5;


    /**
     * 工单计时器状态
     * TIMER_STATE_WAIT 等待开始
     * TIMER_STATE_START 正在计时
     * TIMER_STATE_PAUSE 计时暂停
     * TIMER_STATE_STOP 计时结束
     */
    public static final int TIMER_STATE_WAIT = 0;
    public static final int TIMER_STATE_START = 1;
    public static final int TIMER_STATE_PAUSE = 2;
    public static final int TIMER_STATE_STOP = 3;

    /**
     * 分批类型
     * BATCH_TYPE_SELECT 普通选择
     * BATCH_TYPE_CUSTOM 自定义
     * BATCH_TYPE_AUTO 自动分批次
     */
    public static final int BATCH_TYPE_SELECT = 0;
    public static final int BATCH_TYPE_CUSTOM = 1;
    public static final int BATCH_TYPE_AUTO = 2;

    /**
     * 仓库权限
     */
    //可以查看仓库
    public static final int WAREHOUSE_AUTHORITY_READ = 1;
    //可以管理仓库（出入库操作）
    public static final int WAREHOUSE_AUTHORITY_MANAGE = 2;

    /**
     * 公司电话
     */
    public static final String COMPANY_PHONE = "02100000000";

    /**
     * 通知消息类型
     */
    public static final String NOTIFY_ORDER = "ORDER";
    /**
     * ORDER is a prefix of several other notification strings, such as ORDER_DELIVERY and
     * ORDER_PENDING_DELIVERY, so a prefix test on it would match those too.
     */
    public static final String NOTIFY_INVENTORY = "INVENTORY";
    public static final String NOTIFY_MATERIAL_TASK = "MATERIAL_TASK";
    public static final String NOTIFY_PRODUCTION_ORDER = "PRODUCTION_ORDER";
    public static final String NOTIFY_DISPATCH_TASK = "DISPATCH_TASK";
    public static final String NOTIFY_INVENTORY_TASK = "INVENTORY_TASK";
    public static final String NOTIFY_ORDER_DELIVERY = "ORDER_DELIVERY";
    public static final String NOTIFY_ORDER_INVENTORY_CHANGE = "ORDER_INVENTORY_CHANGE";
    public static final String NOTIFY_ORDER_PENDING = "ORDER_PENDING_DELIVERY";
    public static final String NOTIFY_OUTSOURCE_CREATE = "OUTSOURCE_CREATE";
    public static final String NOTIFY_OUTSOURCE_RECEIVE = "OUTSOURCE_RECEIVE";
    public static final String NOTIFY_OUTSOURCE_SEND = "OUTSOURCE_SEND";
    public static final String NOTIFY_PROCEDURE_QC_TASK = "PROCEDURE_QC_TASK";
    public static final String NOTIFY_PROCEDURE_TASK = "PROCEDURE_TASK";
    public static final String NOTIFY_PROCUREMENT_IN_INVENTORY = "PROCUREMENT_ORDER_IN_INVENTORY";
    public static final String NOTIFY_PROCUREMENT_ORDER = "PROCUREMENT_ORDER";
    public static final String NOTIFY_PROCUREMENT_ORDER_RECEIVE = "PROCUREMENT_ORDER_RECEIVE";
    public static final String NOTIFY_PROCUREMENT_QC_IN_INVENTORY = "PROCUREMENT_ORDER_INSPECTION_IN";
    public static final String NOTIFY_PROCUREMENT_QC_TASK = "PROCUREMENT_ORDER_INSPECTION_TASK";
    public static final String NOTIFY_REPAIR_TASK = "REPAIR_TASK";

    /**
     * 库存任务类型
     */
    public static final String STOCK_TASK_TYPE_SALES_OUT = "ORDER";
    /**
     * Sales outbound uses the string ORDER, the same value as NOTIFY_ORDER, so a lone string does
     * not reveal whether it is a task type or a notification type.
     */
    public static final String STOCK_TASK_TYPE_SALES_RETURN_IN = "SALES_RETURN";
    public static final String STOCK_TASK_TYPE_PURCHASE_INSPECT_IN = "PURCHASE_QC_TASK";
    public static final String STOCK_TASK_TYPE_PURCHASE_RETURN_OUT = "PURCHASE_RETURN";
    public static final String STOCK_TASK_TYPE_WIP_OUT = "WIP_OUT";
    public static final String STOCK_TASK_TYPE_WIP_RETURN = "WIP_RETURN";

    /**
     * 库存类型：销售出库
     */
    public static final int STOCK_SALE_OUT = 2;
    /**
     * 库存类型：采购入库
     */
    public static final int STOCK_PURCHASE_IN = 3;
    /**
     * 库存类型：生产入库
     */
    public static final int STOCK_PRODUCTION_IN = 5;
    /**
     * 库存类型: 组装出库
     */
    public static final int STOCK_ASSEMBLE_OUT = 6;
    /**
     * 库存类型: 组装入库
     */
    public static final int STOCK_ASSEMBLE_IN = 7;
    /**
     * 库存类型: 其他出库
     */
    public static final int STOCK_OTHER_OUT = 8;
    /**
     * 库存类型: 其他入库
     */
    public static final int STOCK_OTHER_IN = 9;

    /**
     * Two more notification type strings, declared apart from the main notification group above.
     */
    public static final String NOTIFY_CONFIRM_PROCESSING = "CONFIRM_PROCESSING";
    public static final String NOTIFY_REJECT_PROCESSING = "REJECT_PROCESSING";

    /**
     * 隐藏价格时显示的文本
     */
    public static final String DISABLE_PRICE = "￥--";
    public static final String SUOTUO_TENANTID= "20c21378-8c6a-464e-a460-fb70c63a02a5";


    /**
     * Key names kept as string constants; TOKEN and ENV are upper case while the rest are camel
     * case, and string keys match exactly, so those spellings cannot be normalised without
     * breaking lookups.
     */
    public static class Attributes{
        public static final String COOKIE = "cookie";
        public static final String INSTALLATIONID = "installationId" ;
        public static final String ACTIVE = "active";
        public static final String USERNAME = "username";
        public static final String PASSWORD="password";
        public static final String TOKEN = "TOKEN";
        public static final String ALIAS = "alias";
        public static final String ID = "id";
        public static final String SHAREPREFERENCEKEY = "com.jaltero.core.key";
        public static final String PAID_TYPE = "paidType";
        public static final String EXPERIENCE = "experience";
        public static final String CHANNEL = "channel";
        public static final String ENV = "ENV";
        public static final String COMPANY_NAME = "companyName";
        public static final String CUSTOMER = "customer";
        public static final String QRCODE = "qrcode";
        public static final String STAFFNAME = "staffName";
        public static final String TENANTID="tenantID";
        public static final String CLIENT_TYPE="clientType";
        public static final String STAFFID="staffId";
    }

    //拼接属性值，跳过含"_"的key
    public static String formatAttributes(Map<String, String> map) {
        // Appends each value in the map's own key iteration order, followed by a space, bar, space
        // separator, and leaves out any key containing an underscore. For example, a map iterating
        // a=x, b_c=y, d=z gives x | z. A null map, or one whose keys all contain underscores,
        // yields the empty string.
        StringBuilder sb = new StringBuilder();
        if (map != null) {
            for (String key : map.keySet()) {
                if (key.contains("_"))
                    continue;
                sb.append(map.get(key) + " | ");
            }
            // Trims the final three-character separator; the length check keeps the delete from
            // running on an empty builder, where length minus 3 would be negative.
            if (sb.length() > 0) {
                sb.delete(sb.length() - 3, sb.length());
            }
        }
        return sb.toString();
    }

    //订单状态文字资源
    public static final int[] orderStatusRes = {R.string.order_approval,
            R.string.finance_approval,
            R.string.stock_approval,
            R.string.delivery_approval,
            R.string.receiving_approval,
            R.string.finished,
            R.string.giveup_order,
            R.string.deleted};

    //获取完整地址
    public static String getFullAddress(OrderAddress orderAddress) {
        // Concatenates country, province, city, district and street address with no separator, in
        // that order, skipping each part that is null; orderAddress itself is dereferenced without
        // a check, so it must not be null.
        StringBuilder fullAddress = new StringBuilder();
        if (orderAddress.getCountry() != null) {
            fullAddress.append(orderAddress.getCountry().getName());
        }
        if (orderAddress.getProvince() != null) {
            fullAddress.append(orderAddress.getProvince().getName());
        }
        if (orderAddress.getCity() != null) {
            fullAddress.append(orderAddress.getCity().getName());
        }
        if (orderAddress.getDistrict() != null) {
            fullAddress.append(orderAddress.getDistrict().getName());
        }
        if (orderAddress.getAddress() != null) {
            fullAddress.append(orderAddress.getAddress());
        }
        return fullAddress.toString();
    }
    /************************QC不合格原因拼装*************************************/
    public static String getQcUnaulifiedString(Context context, double stockInQty, double reWorkQty, double goonwWorkingQty, int qtyDecimals) {
        // For each quantity above zero, appends a segment of label, colon, quantity and a trailing
        // bar, in the fixed order stock in, rework, continue working. Labels come from string
        // resources, and quantities go through DataFormatUtil.formatDecimal with qtyDecimals.
        StringBuilder unaulifiedStringBuilder = new StringBuilder();
        if(stockInQty > 0){
            unaulifiedStringBuilder.append(context.getString(R.string.stock_in)+
                    ":"+DataFormatUtil.formatDecimal(stockInQty,qtyDecimals)+"|");
        }
        if(reWorkQty > 0){
            unaulifiedStringBuilder.append(context.getString(R.string.rework)+
                    ":"+DataFormatUtil.formatDecimal(reWorkQty,qtyDecimals)+"|");
        }
        if(goonwWorkingQty > 0){
            unaulifiedStringBuilder.append(context.getString(R.string.go_on_working)+
                    ":"+DataFormatUtil.formatDecimal(goonwWorkingQty,qtyDecimals)+"|");
        }
        // With no positive quantity the result is the literal 0 rather than an empty string, so
        // all-zero and negative inputs read the same.
        if(unaulifiedStringBuilder.length()==0){
            return "0";
        }
        // Drops the trailing bar left by the last segment; the empty case has already returned, so
        // there is at least one character to remove.
        unaulifiedStringBuilder.deleteCharAt(unaulifiedStringBuilder.length() -1);
        return unaulifiedStringBuilder.toString();
    }

    /**
     * 计算当前时间和deadline的关系
     * 已逾期：  手机端显示红色
     * 今天  Flag - orange
     *
     * @param deadline 截止时间
     * @param type     1: yyyy-MM-dd HH:mm 其他: yyyy-MM-dd
     * @return 颜色资源id
     */
    public static int formatDateColor(String deadline, int type) {
        // Formats the current time with the deadline's pattern and parses it back, truncating it
        // to minute precision for type 1 and to day precision otherwise. Equality therefore means
        // the same minute or the same calendar day. A new SimpleDateFormat is built on each call,
        // using the device's default locale and time zone.
        Date date = new Date(System.currentTimeMillis());
        if (type == 1) {
            SimpleDateFormat sdt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String currentTime = sdt.format(date);
            try {
                Date deadtime = sdt.parse(deadline);
                int result = sdt.parse(currentTime).compareTo(deadtime);
                // Equal gives the orange flag colour, now before the deadline gives the secondary
                // text colour, and now after it gives red; the colour ids come from three
                // different R classes.
                if (result == 0) {
                    return R.color.flag_orange;
                }
                if (result < 0) {
                    return com.jaltero.ncui.R.color.secondary_text;
                }
                if (result > 0) {
                    return com.jaltero.inventory.R.color.text_red;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // Day mode: a deadline equal to today's date returns orange even late in the day, and
            // yesterday's date returns red.
            SimpleDateFormat sdt = new SimpleDateFormat("yyyy-MM-dd");
            String currentTime = sdt.format(date);
            try {
                Date deadtime = sdt.parse(deadline);
                int result = sdt.parse(currentTime).compareTo(deadtime);
                if (result == 0) {
                    return R.color.flag_orange;
                }
                if (result < 0) {
                    return com.jaltero.ncui.R.color.secondary_text;
                }
                if (result > 0) {
                    return com.jaltero.inventory.R.color.text_red;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Reached only when parsing throws, after the exception is logged, so an unparseable
        // deadline gets the same secondary text colour as a future one.
        return com.jaltero.ncui.R.color.secondary_text;
    }

    /**
     * 返回“还剩xx天 逾期xx天”
     *
     * @param deadline 截止时间
     * @param type     1: yyyy-MM-dd HH:mm 其他: yyyy-MM-dd
     */
    public static String formatRelativeDate(String deadline, int type) {
        // Truncates now the same way as formatDateColor and returns the remaining or overdue time
        // as Chinese text; an unparseable deadline is logged and gives the empty string at the
        // end.
        Date date = new Date(System.currentTimeMillis());
        if (type == 1) {
            SimpleDateFormat sdt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String currentTime = sdt.format(date);
            try {
                Date deadtime = sdt.parse(deadline);
                Date now = sdt.parse(currentTime);
                int result = now.compareTo(deadtime);
                // In minute mode equality means the deadline falls in the current minute, and that
                // still returns the today wording.
                if (result == 0) {
                    return "今天";
                }
                if (result < 0) {
                    long millis = deadtime.getTime() - now.getTime();
                    // days is whole days and hours the leftover whole hours. For example, 26.5 hours
                    // left gives days=1 and hours=2, which shows "还剩1天2小时".
                    int days = (int) (millis / 1000 / 60 / 60 / 24);
                    int hours = (int) (millis % (1000 * 60 * 60 * 24) / (1000 * 60 * 60));
                    if (days > 0) {
                        return "还剩" + days + "天" + hours + "小时";
                    }
                    if (hours > 0) {
                        return "还剩" + hours + "小时";
                    }
                    // Under one hour left (hours == 0 and days == 0) is shown as the last hour rather
                    // than as 0.
                    if (hours == 0) {
                        return "最后1小时";
                    }
                }
                if (result > 0) {
                    // The overdue side mirrors the remaining side. For example, 50 hours late
                    // gives days 2 and hours 2. Less than an hour late has both at 0 and is shown
                    // as one hour overdue.
                    long millis = now.getTime() - deadtime.getTime();
                    int days = (int) (millis / 1000 / 60 / 60 / 24);
                    int hours = (int) (millis % (1000 * 60 * 60 * 24) / (1000 * 60 * 60));
                    if (days > 0) {
                        return "逾期" + days + "天" + hours + " 小时";
                    }
                    if (hours > 0) {
                        return "逾期" + hours + "小时";
                    }
                    if (hours == 0) {
                        return "逾期1小时";
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            SimpleDateFormat sdt = new SimpleDateFormat("yyyy-MM-dd");
            String currentTime = sdt.format(date);
            try {
                Date deadtime = sdt.parse(deadline);
                Date now = sdt.parse(currentTime);
                int result = now.compareTo(deadtime);
                if (result == 0) {
                    return "今天";
                }
                if (result < 0) {
                    // Both dates parse to midnight of their day, so dividing the gap by a day's
                    // millis gives whole days; a deadline three days ahead gives 还剩3天.
                    return "还剩" + (deadtime.getTime() - now.getTime()) / (24 * 60 * 60 * 1000) + "天";
                }
                if (result > 0) {
                    return "逾期" + (now.getTime() - deadtime.getTime()) / (24 * 60 * 60 * 1000) + "天";
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    //币种对应的Locale
    public static Locale getCurrencyLocal(int type) {
        // Unknown codes, including the unused 4 between EUR and JPY, fall to the default branch
        // and get the same locale as CNY.
        Locale locale;
        switch (type) {
            case AppConstants.CURRENCY_TYPE_CNY:
                locale = Locale.CHINA;
                break;
            case AppConstants.CURRENCY_TYPE_USD:
                locale = Locale.US;
                break;
            case AppConstants.CURRENCY_TYPE_EUR:
                locale = Locale.GERMANY;
                break;
            case AppConstants.CURRENCY_TYPE_JPY:
                locale = Locale.JAPAN;
                break;
            default:
                locale = Locale.CHINA;
                break;
        }
        return locale;
    }

    /**
     * 价格输入框小数位过滤器
     */
    public static InputFilter[] priceInputFilters(){
        // Price fields allow up to 6 digits after the decimal point, while numberInputFilters
        // below allows 4; each call returns a new array holding a new filter.
        return new InputFilter[]{decimalLengthLimitFilter(6)};
    }

    public static InputFilter[] numberInputFilters(){
        return new InputFilter[]{decimalLengthLimitFilter(4)};
    }

    //限制小数部分长度，空输入时"."补为"0."
    public static InputFilter decimalLengthLimitFilter(final int limit){
        // Each call returns a new filter capturing limit. For InputFilter, null means accept the
        // edit unchanged, and the empty string means drop the inserted text.
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Typing a dot into an empty field inserts 0. instead; this early return skips the
                // decimal count, which cannot exceed limit at that point anyway.
                if(dest.length() ==0 && source.equals(".")){
                    return "0.";
                }
                // The text as it would read after this edit is checked, so edits to the integer
                // part are allowed and pasted digits cannot push the decimals past limit.
                String result = dest.subSequence(0, dstart).toString()
                        + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
                int dot = result.indexOf('.');
                // Example with limit 4: dest 12.345 plus a typed 6 gives 12.3456, dot at index 2,
                // and 7 - 2 - 1 = 4 decimals, so it is accepted. One more digit makes 5 decimals
                // and is rejected. Text with no dot is never limited here.
                if(dot >= 0 && result.length() - dot - 1 > limit){
                    return "";
                }
                return null;
            }
        };
    }
}
