package com.intuit.qbes.mobilescanner.model;

/**
 * Each constant pairs a code with a message. PRC-1xxx codes are request, lookup and device-pairing
 * errors, PRC-2xxx are server errors, "211" is a warning, and 100–106 are general values.
 */
public enum PrcErrorMessage {

    // Generic Errors
	ERROR_DEVICE_NOTAUTHORIZED("PRC-1000", "Device is not linked to any company file, please check with your QuickBooks Desktop administrator."),
	
    // Used in case there are no companies found for the request.
	ERROR_COMPANY_NOT_FOUND("PRC-1300", "Company with ID {0} is not found"),
	
	// Used in case there are no tasks found for the request.
	ERROR_NO_TASKS_FOUND("PRC-1301", "No tasks found in company {0} which matches the conditions"),
	
	// Used in case a specified task is not found.
	ERROR_TASK_NOT_FOUND("PRC-1302", "Task with ID {0} is not found in company ID {1}"),
	
	// Used in case a specified lineitem is not found.
	ERROR_LINEITEM_NOT_FOUND("PRC-1303", "The lineitem with ID {0} is not found in task ID {1} and company ID {2}"),

    ERROR_USERS_NOT_FOUND("PRC-1304", "No users found for the specified company id"),

    ERROR_RESOURCESYNCCONFIG_NOT_FOUND("PRC-1305", "Resource sync config not available for the specified company."),

    ERROR_BINS_NOT_FOUND("PRC-1306", "No bins found for the specified company id"),

	// Validation Errors
	ERROR_INVALID_INPUT("PRC-1100", "Failed due to invalid input"),
	
    // Used in case there is an invalid field in input.
	ERROR_INVALID_FIELD("PRC-1101", "Field ''{0}'' is either missing or invalid for {1}"),
	
	// Used in case a specified field can not be updated.
	ERROR_UNSUPPORTED_FIELD("PRC-1102", "Field ''{0}'' should not be specified for {1}"),
	
	// Used in case the input request is not a valid JSON.
	ERROR_JSON_PARSING("PRC-1103", "Failed while parsing the input JSON"),
	
	// Used in case an invalid query param is present in the URL.
	ERROR_INVALID_QUERY_PARAM("PRC-1104", "Invalid query param: ''{0}'' failed to parse."),
	
	// Used in case there is an error parsing a date field in the input.
	ERROR_INVALID_INPUT_DATE("PRC-1105","Failed while parsing date ''{0}''. It is not in expected format"),
	
	/**
	 * {0} is the newer syncToken and {1} names the entity it belongs to.
	 */
	ERROR_VERSION_CONTROL_CONFLICT("PRC-1120","Request could not be completed as a newer version [''syncToken'':{0}] exists for {1}."),
	
    /**
     * {0} is the field name, {1} the largest allowed value and {2} the entity.
     */
    ERROR_INVALID_SYNC_TOKEN("PRC-1121","Field ''{0}'' value cannot exceed {1} for {2}."),

    // Used when the username list is not available or not provided.
	ERROR_MISSING_USERS_LIST("PRC-1141", "Users list must be specified."),

    // Duplicate values were found in the request.
    ERROR_DUPLICATE_USERS_NOT_ALLOWED("PRC-1142", "Operation was aborted as duplicate ''{0}''s were found."),

    // The timestamp is in invalid format
    ERROR_INVALID_TIMESTAMP("PRC-1143", "Invalid request, ''{0}'' is not a valid timestamp"),

    // The required param is missing for the request
    ERROR_MISSING_VALUE("PRC-1144", "Invalid request, a required {0} {1} is missing"),

    // The required param is invalid for the request
    ERROR_INVALID_VALUE("PRC-1145", "Invalid request, a required {0} {1} is invalid"),

	// For pairing the device if the OTP is not correct error response
	ERROR_DEVICE_PAIRING_OTP_MISMATCH("PRC-1400", "The OTP submitted was wrong"),

	// For pairing the device if the record specified for OTP verify is not found
	ERROR_DEVICE_PAIRING_RECORD_NOT_FOUND("PRC-1401", "No device pairing requests found which matches the specified values"),
	
	// For pairing the device if the httpheaders has incorrect values
	ERROR_DEVICE_PAIRING_HEADERS_NOT_FOUND("PRC-1402", "The required httpheaders are either missing or invalid for the request"),

	// For pairing the device if the input is invalid
	ERROR_DEVICE_PAIRING_INVALID_INPUT("PRC-1403", "Invalid input for device pairing request"),

	// For getting the OTP, if the verify OTP request is called before the OTP generation.
	ERROR_DEVICE_PAIRING_OTP_NOT_GENERATED("PRC-1404", "The OTP for the request is not yet generated"),

    /**
     * Pairing state errors: not verified, already verified, already approved, or already rejected,
     * which blocks pairing again.
     */
    ERROR_DEVICE_PAIRING_OTP_NOT_VERIFIED("PRC-1405", "The OTP for the request is not yet verified"),

	ERROR_DEVICE_PAIRING_OTP_ALREADY_VERIFIED("PRC-1406", "The OTP for the request is already verified"),

	ERROR_DEVICE_PAIRING_OTP_ALREADY_APPROVED("PRC-1407", "The OTP for the request is already approved"),

	ERROR_DEVICE_PAIRING_OTP_ALREADY_REJECTED("PRC-1408", "The OTP for the request is already rejected by your approver, can not be paired again"),

	// For Unpairing, the device is not found
	ERROR_PAIRED_DEVICE_NOT_FOUND("PRC-1409", "No Paired devices are found with the ID ''{0}'' in company ''{1}''"),

	// For no paired devices are found for company
	ERROR_PAIRED_DEVICE_COMPANY_NOT_FOUND("PRC-1410", "No paired devices are found for company with ID ''{0}''"),
	
	// For unique GUID
	ERROR_PAIRED_DEVICE_DUPLICATE_GUID("PRC-1411", "The GUID given for the device is not unique, try another GUID"),
	
	// For GetOTP, if GetOTP is called after the otp has expired.
	ERROR_DEVICE_PAIRING_OTP_EXPIRED("PRC-1412", "The OTP has expired. Please try the pairing process again"),
	
	// The approver cancelled the pairing
	ERROR_DEVICE_PAIRING_CANCELLED("PRC-1413","The pairing process got cancelled by your Approver. Please try the pairing process again"),
	
	// Server Errors
	ERROR_INTERNAL_SERVER_ERROR("PRC-2000", "Something went wrong"),
    /**
     * {0} takes an action word such as the USER_ACTION_* messages ("create", "retrieve", "update",
     * "delete").
     */
    ERROR_TASK_INTERNAL_ERROR("PRC-2001", "Something went wrong while trying to {0} the task for the specified company."),
    ERROR_TASKS_INTERNAL_ERROR("PRC-2002", "Something went wrong while trying to {0} the tasks for the specified company."),
    
    /**
     * {0} takes an action word, as in PRC-2001.
     */
    ERROR_DEVICE_PAIRING_INTERNAL_SERVER_ERRPR("PRC-2003","Something went wrong while trying to {0} device pairing "),
    
    ERROR_USERS_INTERNAL_ERROR("PRC-2004", "Something went wrong while trying to {0} users for the specified company."),
    
    /**
     * Unlike PRC-2003, this message asks the user to restart pairing.
     */
    ERROR_DEVICE_PAIRING_INTERNAL_SERVER_ERROR_TRY_AGAIN("PRC-2005","Something went wrong while pairing the device. Please start the pairing process again"),

    ERROR_INTERNAL_SERVER_ERROR_CONFIG_FILE("PRC-2006", "Something went wrong while loading the properties file"),

    /**
     * {0} takes an action word, as in PRC-2004.
     */
    ERROR_USERSSYNCTAG_INTERNAL_ERROR("PRC-2007", "Something went wrong while trying to {0} users-sync-tag for the specified company."),

    // Warning code
    WARNING_USER_DOESNOT_EXIST_IN_COMPANY("211","User with ID ''{0}'' does not exists in company: {1}"),

    // General values
    USER_ACTION_CREATE("100", "create"),
    /**
     * These hold plain words, not errors. The USER_ACTION_* texts read as the verbs that fill {0}
     * in the PRC-200x messages.
     */
    USER_ACTION_RETRIVE("101", "retrieve"),
    USER_ACTION_UPDATE("102", "update"),
    USER_ACTION_DELETE("103", "delete"),
    NO_INTERNET("104", "noInternet"),
    SERVER_ISSUE("105", "serverIssue"),
    OUT_OF_MEMORY_ERROR("106", "OutOfMemory")
	;
	
	private String messageCode;
	private String message;
	
	/**
	 * Codes are not checked for uniqueness, so each new constant needs a code no other constant
	 * uses.
	 */
	private PrcErrorMessage(String messageCode, String message){
		this.messageCode = messageCode;
		this.message = message;
	}
	
	/**
	 * The regex is a regular expression, so a placeholder must be escaped, e.g. "\\{0\\}". Returns
	 * the filled-in text and leaves the shared constant's text, placeholders included, unchanged.
	 */
	public String set(String regex, String replacement){
		return message.replaceAll(regex, replacement);
	}
	
	/**
	 * Returns the text with its placeholders.
	 */
	public String getMyMessage(){
		return this.message;
	}
	
	public String getMessageCode(){
		return this.messageCode;
	}
	
}
