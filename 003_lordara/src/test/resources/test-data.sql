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
INSERT INTO project (project_id, project_name, influx_db_name) VALUES (400, 'ts', 'lordara_ts');
