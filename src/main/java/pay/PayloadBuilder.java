package pay;

import java.util.List;

/**
 * 支付
 */
public interface PayloadBuilder {
    /**
     * 生成payload
     *
     * @param installDayActiveList 安装天数内激活天数集合
     * @param historyActiveList    历史激活天数集合
     */
    String build(List<String> installDayActiveList, List<String> historyActiveList);
}
