CREATE TABLE IF NOT EXISTS project (
    project_id INT AUTO_INCREMENT PRIMARY KEY,
    project_name VARCHAR(255),
    project_address VARCHAR(255),
    project_coordinate VARCHAR(255),
    project_coordinate_area VARCHAR(255),
    project_desc VARCHAR(255),
    project_power_origin VARCHAR(255),
    project_area VARCHAR(255),
    firm_id INT,
    influx_db_name VARCHAR(64),
    project_img VARCHAR(255),
    project_icon VARCHAR(255),
    project_details_info TEXT,
    model_url VARCHAR(255),
    web_url VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS area (
    area_id INT AUTO_INCREMENT PRIMARY KEY,
    area_name VARCHAR(255),
    area_desc VARCHAR(255),
    area_direction VARCHAR(255),
    area_position VARCHAR(255),
    area_img VARCHAR(255),
    area_power_origin VARCHAR(255),
    has_surveillance TINYINT(1),
    project_id INT,
    model_params VARCHAR(255),
    pid INT DEFAULT 0,
    enable TINYINT(1) DEFAULT 1
);

CREATE TABLE IF NOT EXISTS device_category (
    device_category_id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS device_class (
    device_class_id INT AUTO_INCREMENT PRIMARY KEY,
    device_class_name VARCHAR(255),
    device_category_id INT
);

CREATE TABLE IF NOT EXISTS device_type (
    device_type_id INT AUTO_INCREMENT PRIMARY KEY,
    device_type_name VARCHAR(255),
    device_class_id INT
);

CREATE TABLE IF NOT EXISTS device_brand (
    device_brand_id INT AUTO_INCREMENT PRIMARY KEY,
    device_brand_name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS device_model (
    device_model_id INT AUTO_INCREMENT PRIMARY KEY,
    device_model_name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS device (
    device_id INT AUTO_INCREMENT PRIMARY KEY,
    device_name VARCHAR(255),
    device_category_id INT,
    device_class_id INT,
    device_type_id INT,
    device_brand_id INT,
    device_model_id INT,
    device_size VARCHAR(255),
    device_desc VARCHAR(255),
    device_img VARCHAR(255),
    device_details TEXT,
    project_id INT,
    area_id INT,
    model_id VARCHAR(255),
    code VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS device_loop (
    loop_id INT AUTO_INCREMENT PRIMARY KEY,
    loop_name VARCHAR(255),
    loop_url VARCHAR(255),
    loop_type VARCHAR(32),
    device_id INT,
    loop_load VARCHAR(255),
    load_unit VARCHAR(32),
    pid INT,
    aid INT,
    model_id VARCHAR(255),
    loop_map VARCHAR(255),
    harmonic INT,
    uniaxial INT,
    switch_on VARCHAR(255),
    switch_off VARCHAR(255),
    switch_status VARCHAR(255),
    distant_status VARCHAR(255),
    error_status VARCHAR(255),
    project_id INT,
    master_area_id INT,
    master_project_id INT,
    transformer_hvs INT,
    transformer_lvs INT,
    is_virtual TINYINT(1)
);

CREATE TABLE IF NOT EXISTS alarm (
    id INT AUTO_INCREMENT PRIMARY KEY,
    project_id INT,
    aid INT,
    code VARCHAR(255),
    node VARCHAR(255),
    start_time DATETIME(3),
    end_time DATETIME(3),
    alarm_event_type VARCHAR(32),
    alarm_type_status INT,
    status VARCHAR(32),
    read_check INT DEFAULT 0,
    alarm_type INT,
    val DOUBLE,
    max_val DOUBLE
);

CREATE TABLE IF NOT EXISTS alarm_linkage (
    id INT AUTO_INCREMENT PRIMARY KEY,
    alarm_loop_id INT,
    linkage_loop_id INT,
    publish TINYINT(1),
    enable TINYINT(1) DEFAULT 1
);

CREATE TABLE IF NOT EXISTS upload_file (
    id INT AUTO_INCREMENT PRIMARY KEY,
    upload_file_url VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS wiring (
    id INT AUTO_INCREMENT PRIMARY KEY,
    area_id INT,
    diagram_desc VARCHAR(255),
    file_id INT,
    orders INT
);

-- 报警事件分类: alarm degree, classification and incident type (AlarmIncidentType) of each AlarmEventType
CREATE TABLE IF NOT EXISTS alarm_event_class (
    alarm_event_type VARCHAR(32) PRIMARY KEY,
    alarm_degree_name VARCHAR(32),
    incident_classification VARCHAR(32),
    incident_type VARCHAR(32),
    incident_type_name VARCHAR(32)
);

INSERT IGNORE INTO alarm_event_class VALUES
    ('TELEMETRY_OVERRUN', '隐患', 'hiddenDanger', 'overrun', '越限异常'),
    ('EQUIPMENT_FAILURE', '紧急', 'urgent', 'fault', '故障报警'),
    ('TELEMETRY_DISPLACEMENT', '紧急', 'urgent', 'protections', '保护动作'),
    ('DEVICE_EXCEPTION', '隐患', 'hiddenDanger', 'fault', '故障报警'),
    ('OPENING_AND_CLOSING', '告知', 'notice', 'switchDisplacement', '开关变位'),
    ('DEVICE_FAILURE', '紧急', 'urgent', 'fault', '故障报警'),
    ('DEVICE_LOOP_DISCONNECT', '告知', 'notice', 'messageNotice', '信息通报'),
    ('SENSOR_ALARM', '隐患', 'hiddenDanger', 'other', '其他告警');
