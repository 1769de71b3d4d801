package payutil;

import paysupport.AppContext;

/**
 * 订单的 obfuscatedAccountId 形如 "app,v1,<uid>"
 */
public class AccountIdChecker {
    private static final String PREFIX = "app,v1,";

    public static boolean isAppAccount(String accountId) {
        return accountId != null && accountId.startsWith(PREFIX);
    }

    /**
     * 本应用的账号，且属于当前用户
     */
    public static boolean isValidAccount(String accountId) {
        if (!isAppAccount(accountId)) {
            return false;
        }
        String[] split = accountId.split(",");
        return split.length == 3 && split[2].equals(String.valueOf(AppContext.instance.appUid));
    }
}
