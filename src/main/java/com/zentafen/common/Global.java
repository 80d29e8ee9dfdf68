/*
 * Holds shared string constants naming configuration entries, database names and their connection
 * settings, search and paging attributes, certificate fields, request and form attributes, and
 * client-signature form fields. Values, not field names, are what other code sees, so two fields
 * with equal values, such as BIZ_KEY and DOMAIN_BIZ, name the same entry. Some fields are final
 * and some are not; any code can reassign a non-final one, and every later reader then sees the
 * new value.
 */
package com.zentafen.common;

public final class Global {
  // ===============================================
  // Class/Instance Constants
  // ===============================================

  public static Object DB_NEED_ENCODING = "DB_NEED_ENCODING";  // 数据库需要编码
   /**
    * These three TREE_NODE values are lowercase words, while the two below use their own field
    * names as values; match the exact spelling when adding a sibling.
    */
   public static String TREE_NODE_UPDATABLE = "updatable";      // 方法可更新
   public static String TREE_NODE_DELETABLE = "deletable";      // 方法可删除
   public static String TREE_NODE_ADDABLE = "addable";          // 方法可添加新
   public static String TREE_NODE_IS_GROUP = "TREE_NODE_IS_GROUP";
   public static String TREE_NODE_PARENT_KEY = "TREE_NODE_PARENT_KEY";
   
   // 回收前审核被拒绝
   public static String RECOVER_REVIEW_DENY = "RECOVER_REVIEW_DENY";
   
   // 项目路径
   public static String APP_REAL_PATH = "APP_REAL_PATH";

   public static final String ACTION_KEY = "action_key";
   /**
    * The value ends in _DRIVER although the field name does not, so search by value when tracing
    * where this setting is read.
    */
   public static final String CFG_DB_JDBC = "CFG_DB_JDBC_DRIVER";
   public static final String DB_NAME = "DB";
   public static final String DB_NAME_RA = "RA_DB";
   public static final String DB_NAME_CA = "CA_DB";
   public static final String DB_NAME_CAHis = "CAHis_DB";

   /**
    * These three carry no database prefix and are distinct from the DB_CFG_ keys below.
    */
   public static final String CFG_URL = "CFG_URL";
   public static final String CFG_USER = "CFG_USER";
   public static final String CFG_PASSWORD = "CFG_PASSWORD";
   /**
    * Each database's settings are named <database name>_CFG_<field>: DB_NAME "DB" gives
    * "DB_CFG_URL" and DB_NAME_RA "RA_DB" gives "RA_DB_CFG_URL", so a new database keeps the
    * pattern by appending _CFG_URL, _CFG_USER and _CFG_PASSWORD to its name.
    */
   public static final String CFG_DB_URL = "DB_CFG_URL";
   public static final String CFG_DB_USER = "DB_CFG_USER";
   public static final String CFG_DB_PASSWORD = "DB_CFG_PASSWORD";
   
   public static final String CFG_RA_DB_URL = "RA_DB_CFG_URL";
   public static final String CFG_RA_DB_USER = "RA_DB_CFG_USER";
   public static final String CFG_RA_DB_PASSWORD = "RA_DB_CFG_PASSWORD";

   public static final String CFG_CA_DB_URL = "CA_DB_CFG_URL";
   public static final String CFG_CA_DB_USER = "CA_DB_CFG_USER";
   public static final String CFG_CA_DB_PASSWORD = "CA_DB_CFG_PASSWORD";

   /**
    * The prefix is "CAHis_DB", matching DB_NAME_CAHis, even though these field names spell it
    * HisDB.
    */
   public static final String CFG_CA_HisDB_URL = "CAHis_DB_CFG_URL";
   public static final String CFG_CA_HisDB_USER = "CAHis_DB_CFG_USER";
   public static final String CFG_CA_HisDB_PASSWORD = "CAHis_DB_CFG_PASSWORD";

   public static final String CFG_DAO_FILE = "DAO_CONFIG_FILE";
   public static final String CFG_LOG_DIR = "";      
   public static final String CFG_FILE = "config-file";
   public static final String LOG4J_CONFIG_FILE = "log4j-config-file";
   public static final String TB_USER = "tb_user";

   public static final String DAO_FIND_SCOPE = "data_find_scope";
   public static final String DAO_USER_LIST = "user_list";

  /* 
   * The following keys are defined to be used to put information necessary
   * for Searching, Portlets related field into ServletContext so that
   * we do not have to put this information into each file again and again.  
   */
  public static final String DB_TABLE_NAME_KEY = 
  				"com.zentafen.ra.backend.database.util.tablename";
  /**
   * Like the table-name key above, these paging and filter keys use the backend.database.util
   * prefix, while DB_ORDER_BY_KEY and DB_SORT_DIRECTION_KEY use short plain values.
   */
  public static final String DB_PRIMARY_KEY_KEY = 
  				"com.zentafen.ra.backend.database.util.primarykey";
  public static final String SERVER_IP = "SERVER_IP";
  public static final String DB_START_KEY = "com.zentafen.ra.backend.database.util.start";
  public static final String DB_MAX_KEY = "com.zentafen.ra.backend.database.util.max";
  public static final String DB_ORDER_BY_KEY = "db_orderby";  
  public static final String DB_WHERE_KEY = "com.zentafen.ra.backend.database.util.where";
  public static final String DB_SORT_DIRECTION_KEY = "db_sortdirection";
  /**
   * Search result keys sit under a bizaction.database prefix, separate from the
   * backend.database.util keys above.
   */
  public static final String SEARCH_LIST_KEY = "com.zentafen.ra.bizaction.database.searchlist";
  public static final String COUNT_KEY = "com.zentafen.ra.bizaction.database.count";
  public static final String BUFFERED_COUNT_KEY = 
    "com.zentafen.ra.bizaction.database.buffered.count";
  
  public static final String OFFSET_KEY = "com.zentafen.ra.bizaction.database.offset";
  
  /**
   * Certificate-related values start with CERT_ even where the field name does not, and EXTENSIONS
   * maps to the singular CERT_EXTENSION.
   */
  public static final String SUBJECT_DN = "CERT_SUBJECT_DN";
  public static final String EXTENSIONS = "CERT_EXTENSION";
  public static final String MODULE_ID_KEY = "moduleId";
  /**
   * Shares the value "biz" with DOMAIN_BIZ, so the two are interchangeable wherever either is used
   * as a key.
   */
  public static final String BIZ_KEY = "biz";
  public static final String COMMAND_KEY = "cmd";
  public static final String TRANZ_ID = 	"transition";
  public static final String CONNECTION = "connection";
  public static final String CONDITION_KEY = "search_condition";
  
  public static final String FSM_KEY = "fsm";
  public static final String TODOLIST_KEY = "biz_todolist";
  public static final String CA_POLICY = "CERT_POLICY_NAME";
  public static final String CERT_ISSUER_DN = "CERT_ISSUER_DN";
  public static final String CERT_ENTITY_ID = "CERT_ENTITY_ID";
  
  public static final String RA_SITECERT = "ra_site_cert";
  public static final String TODOLIST_SINGLE = "single";
  public static final String TODOLIST_MULTI = "multi";
  public static final String DOMAIN_SEARCH = "search";
  public static final String DOMAIN_BIZ = "biz";
  public static final String RA_POLICY = "raPolicyName";
  /**
   * The admin values share the "cmd_" prefix of COMMAND_KEY's value "cmd".
   */
  public static final String ADMIN_ID = "cmd_adminId";
  public static final String ADMIN_IDNO = "cmd_adminIdNo";
  public static final String ADMIN_CONSTRAINT = "cmd_adminDomain";
  public static final String CERT_SN_KEY = "cert_sn_key";
  public static final String SSL_CERT_SN_KEY = "KOAL_CERT_SN";
  public static final String ACTIVITY_KEY = "activity_key";
  public static final String REPORT_DEFINITION_KEY = "report_definition";
  public static final String REPORT_MODEL_KEY = "report_model";
  /**
   * FORM_KEY and SESSION_KEY take a class-path style value that keeps them apart from the short
   * keys around them.
   */
  public static final String FORM_KEY ="com.zentafen.ra.form.BizContext.FORM_KEY";
  public static final String SESSION_KEY = 	
  								"com.zentafen.ra.form.BizContext.SESSION_KEY";
  /**
   * The value lies in the org.apache.struts.action namespace rather than com.zentafen, sharing that
   * namespace with Struts' own attribute names.
   */
  public static final String MESSAGE_KEY = "org.apache.struts.action.MESSAGE";
  public static final String REQUEST_IP_KEY = "REQUEST_IP";
  public static final String MOFN_ADMIN_IDS_KEY = "MOFN_ADMIN_IDS_KEY";
  public static final String DISPATCH_FORWARD_KEY = "DISPATCH_FORWARD_KEY";
    
  /**
   * These five are not final, so any code can reassign them; SUCCESS and OVER use lowercase
   * values, unlike ACTION_NAME, SAVEPATH and PROCID.
   */
  public static String ACTION_NAME = "ACTION_NAME";  
  public static String SAVEPATH = "SAVEPATH";  
  public static String PROCID = "PROCID";  
  public static String SUCCESS = "success";  
  public static String OVER = "over";  
  
  // JaCar(KoalAuth)相关
  public static String SIGN_CFG_FLAG = "CLIENT_SIGN";  // 签名开关
  public static String CHECK_FORM_DATA = "CHECK_FORM_DATA";  // 验证分支key
  /**
   * Every SIGN_ value from here through SIGN_TIME starts with a double underscore, unlike
   * SIGN_CFG_FLAG and CHECK_FORM_DATA above.
   */
  public static String SIGN_QUERY_STRING = "__QUERY_STRING";  // 带参数的URL对应的无参URL  
  public static String SIGN_FORM_ACTION = "__FORM_ACTION";  // 表单action
  public static String SIGN_FORM_DATA = "__FORM_DATA";  // 表单内数据base64编码
  public static String SIGN_CERT_SN = "__SIGN_CERT_SN";  // 证书序列号
  public static String SIGN_CERT_CN = "__SIGN_CERT_CN";  // 证书使用者
  public static String SIGN_OP = "__SIGN_OP";  // 签名操作
  public static String SIGN_VAL = "__SIGN_VAL";  // 签名值
  public static String SIGN_CONTENT = "__SIGN_CONTENT"; // 待签名名内容 
  public static String SIGN_TIME = "__SIGN_TIME";  // 签名时间
  
  //部署上下文路径
  public static String SERVLET_CONTEXT_PATH = "SERVLET_CONTEXT_PATH";
  
  //Security Admin中的管理员详细信息
  public static final String SEC_ADMIN_DETAILS = "SEC_ADMIN_DETAILS";
  
  /** 下载文件名key **/
  public static final String DOWNLOAD_FILE_KEY = "DOWNLOAD_FILE_KEY";
}
