/*
 * Builds the string keys and list names that identify per-product and per-user menu, domain-object
 * menu, page help and console configuration data. Product keys join a fixed prefix, the component
 * name and usually its deploy URL with "_", then strip out URL noise so that only word characters
 * remain. Merged names append a user name to a merged prefix with no stripping. Paired int type
 * codes give each data kind and its merged form a number. The class only holds static members and
 * cannot be instantiated.
 */
package com.rsa.ims.consoleintegration.util;

import com.rsa.ims.consoleintegration.service.data.BaseComponentDTO;

public final class KeyUtil {

    /**
     * Prefix of the per-product menu key; each per-product prefix below is joined to the component
     * name with "_", while each merged prefix is joined to a user name.
     */
    public static final String MENU_KEY = "menu";

    public static final String DO_MENU_KEY = "domainOjbectMenu";

    public static final String PAGE_HELP_KEY = "pageHelp";

    public static final String CONSOLE_CONFIGURATIONS_KEY = "consoleConfigurations";

    public static final String IMS_KEY = "ims";

    public static final String PRODUCT_KEY = "product";

    public static final String LIST_KEY = "list";

    public static final String MERGED_MENU_KEY = "merged_menu";

    public static final String MERGED_DO_MENU_KEY = "merged_Domain_Object_menu";

    public static final String MERGED_PAGE_HELP_KEY = "merged_page_help";

    public static final String MERGED_CONSOLE_CONFIGURATIONS_KEY = "merged_console_configurations";

    public static final String USER_KEY = "user";

    /**
     * Type codes come in pairs: each even value is a per-product kind, and the odd value after it
     * is that kind's merged form.
     */
    public static final int MENU_TYPE = 0;

    public static final int MERGED_MENU_TYPE = 1;

    public static final int DO_MENU_TYPE = 2;

    public static final int MERGED_DO_MENU_TYPE = 3;

    public static final int PAGE_HELP_TYPE = 4;

    public static final int MERGED_PAGE_HELP_TYPE = 5;

    public static final int CONSOLE_CONFIGURATIONS_TYPE = 6;

    public static final int MERGED_CONSOLE_CONFIGURATIONS_TYPE = 7;

    private KeyUtil() {
    }

    /**
     * A null product throws NullPointerException, while a null name or deploy URL is concatenated
     * as the text "null" before sanitizing.
     */
    public static String getMenuKey(BaseComponentDTO product) {
        String id = MENU_KEY + "_" + product.getName() + "_" + product.getDeployURL(); //$NON-NLS-1$ //$NON-NLS-2$
        id = id.replaceAll("http:|www|[\\W]", ""); //$NON-NLS-1$ //$NON-NLS-2$
        return id;
    }

    public static String getDoMenuKey(BaseComponentDTO product) {
        String id = DO_MENU_KEY + "_" + product.getName() + "_" + product.getDeployURL(); //$NON-NLS-1$ //$NON-NLS-2$
        id = id.replaceAll("http:|www|[\\W]", ""); //$NON-NLS-1$ //$NON-NLS-2$
        return id;
    }

    public static String getPageHelpKey(BaseComponentDTO product) {
        String id = PAGE_HELP_KEY + "_" + product.getName() + "_" + product.getDeployURL(); //$NON-NLS-1$ //$NON-NLS-2$
        id = id.replaceAll("http:|www|[\\W]", ""); //$NON-NLS-1$ //$NON-NLS-2$
        return id;
    }

    /**
     * The deploy URL is not part of this key, so two products with the same name get the same
     * console configurations key.
     */
    public static String getConsoleConfigurationsKey(BaseComponentDTO product) {
        String id = CONSOLE_CONFIGURATIONS_KEY + "_" + product.getName();  //$NON-NLS-1$
        id = id.replaceAll("http:|www|[\\W]", ""); //$NON-NLS-1$ //$NON-NLS-2$
        return id;
    }

    /**
     * Same sanitizing as the prefixed keys, but with no prefix, e.g.
     * "AdminConsole_hostcom8080ims".
     */
    public static String getComponentKey(BaseComponentDTO product) {
        String key = product.getName() + "_" + product.getDeployURL();  //$NON-NLS-1$
        key = key.replaceAll("http:|www|[\\W]", ""); //$NON-NLS-1$ //$NON-NLS-2$
        return key;
    }

    /**
     * The result starts with "ims_" and is built from the name, sanitized with the same regex as
     * the product keys.
     */
    public static String getIMSKey(String name, String uri) {
        String key = IMS_KEY + "_" + name;  //$NON-NLS-1$
        key = key.replaceAll("http:|www|[\\W]", ""); //$NON-NLS-1$ //$NON-NLS-2$
        return key;
    }

    /**
     * The three list names are fixed: "ims_list", "product_list" and "user_list".
     */
    public static String getIMSListName() {
        return IMS_KEY + "_" + LIST_KEY;  //$NON-NLS-1$
    }

    public static String getProductListName() {
        return PRODUCT_KEY + "_" + LIST_KEY;  //$NON-NLS-1$
    }

    public static String getUserListName() {
        return USER_KEY + "_" + LIST_KEY;  //$NON-NLS-1$
    }
    
    /**
     * User names are not sanitized, so they appear as given; a null user name yields
     * "merged_menu_null".
     */
    public static String getMergedMenuName(String userName) {
        return MERGED_MENU_KEY + "_" + userName;  //$NON-NLS-1$
    }
    
    public static String getMergedDomainObjMenuName(String userName) {
        return MERGED_DO_MENU_KEY + "_" + userName;  //$NON-NLS-1$
    }
    
    public static String getMergedPageHelpName(String userName) {
        return MERGED_PAGE_HELP_KEY + "_" + userName;  //$NON-NLS-1$
    }
    
    public static String getMergedConsoleConfigurationsName(String userName) {
        return MERGED_CONSOLE_CONFIGURATIONS_KEY + "_" + userName;  //$NON-NLS-1$
    }

}
