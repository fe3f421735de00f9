-- Runs once when the test context starts, after schema.sql: every test class starts from empty
-- tables and puts in its own rows. Projects that need an InfluxDB bean must be here, since
-- InfluxConfig registers one per project present at start.
TRUNCATE TABLE project;
TRUNCATE TABLE area;
TRUNCATE TABLE device_category;
TRUNCATE TABLE device_class;
TRUNCATE TABLE device_type;
TRUNCATE TABLE device_brand;
TRUNCATE TABLE device_model;
TRUNCATE TABLE device;
TRUNCATE TABLE device_loop;
TRUNCATE TABLE alarm;
TRUNCATE TABLE alarm_linkage;
TRUNCATE TABLE upload_file;
TRUNCATE TABLE wiring;
INSERT INTO project (project_id, project_name, influx_db_name) VALUES (1, 'start', 'lordara_start');
-- Device catalogue with the fixed ids that DeviceServiceImpl and DeviceMapper.xml pick devices by:
-- category 1 distribution, 2 security, 3 gateway (e-box); class 1 transformer, 2 high voltage,
-- 3 low voltage cabinet, 7 capacitor compensation; type 3 low voltage incoming (feeder) cabinet.
INSERT INTO device_category (device_category_id, name) VALUES (1, 'distribution'), (2, 'security'), (3, 'gateway');
INSERT INTO device_class (device_class_id, device_class_name, device_category_id) VALUES
    (1, 'transformer', 1), (2, 'high voltage', 1), (3, 'low voltage', 1), (4, 'smoke', 2),
    (5, 'ebox', 3), (6, 'dc panel', 1), (7, 'capacitor', 1);
INSERT INTO device_type (device_type_id, device_type_name, device_class_id) VALUES
    (1, 'dry transformer', 1), (2, 'hv incoming', 2), (3, 'lv incoming', 3), (4, 'lv outgoing', 3),
    (5, 'smoke sensor', 4), (6, 'ebox gateway', 5), (7, 'dc panel', 6), (8, 'capacitor cabinet', 7);
INSERT INTO device_brand (device_brand_id, device_brand_name) VALUES (1, 'brand one');
INSERT INTO device_model (device_model_id, device_model_name) VALUES (1, 'model one');
INSERT INTO project (project_id, project_name, influx_db_name) VALUES (400, 'ts', 'lordara_ts');
