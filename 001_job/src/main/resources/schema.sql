CREATE TABLE IF NOT EXISTS t_job_jobevent (
	fClassName VARCHAR(255) PRIMARY KEY,
	fDesc VARCHAR(255),
	fDoType INT,
	fBeginTime TIMESTAMP,
	fDelay BIGINT,
	fPeriod BIGINT,
	fOpenFlag INT DEFAULT 0,
	fLoadTime TIMESTAMP,
	fCanDelete INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS t_job_joblog (
	fLogID BIGINT AUTO_INCREMENT PRIMARY KEY,
	fClassName VARCHAR(255),
	fBeginTime TIMESTAMP,
	fEndTime TIMESTAMP,
	fErrCode INT,
	fErrMsg VARCHAR
);

CREATE TABLE IF NOT EXISTS t_job_scan_cyc (
	fID INT PRIMARY KEY,
	fScanCyc BIGINT
);
INSERT IGNORE INTO t_job_scan_cyc VALUES (1, 300000);

CREATE TABLE IF NOT EXISTS t_job_keygen (
	fName VARCHAR(50) PRIMARY KEY,
	fValue INT
);

CREATE TABLE IF NOT EXISTS t_job_message_event (
	fEventID VARCHAR(20),
	fModelID VARCHAR(20),
	fToUserID VARCHAR(20),
	fFromUserID VARCHAR(20),
	fSubject VARCHAR(120),
	fContent VARCHAR(650),
	fDeadline TIMESTAMP,
	fAlertPattern VARCHAR(20),
	fAlertFlag INT,
	fRemindTime1 BIGINT,
	fRemindTime2 BIGINT,
	fRemStartFlag1 CHAR(1) DEFAULT '0',
	fRemStartFlag2 CHAR(1) DEFAULT '0',
	fRemCompleteFlag1 CHAR(1) DEFAULT '0',
	fRemCompleteFlag2 CHAR(1) DEFAULT '0',
	PRIMARY KEY (fEventID, fToUserID)
);

CREATE TABLE IF NOT EXISTS t_job_message_psconfig (
	fUserID VARCHAR(20),
	fModelID VARCHAR(20),
	fRecPattern VARCHAR(20),
	fAlertPattern VARCHAR(20),
	fAlertFlag INT,
	fRemindTime1 BIGINT,
	fRemindTime2 BIGINT,
	PRIMARY KEY (fUserID, fModelID)
);
