-- Stand-in for the Remedy trouble-ticket database that the pm TTMS agent reads (an Oracle server,
-- not to be had here): the two tables of schema ars that pm/TTMS/TTMSLoader queries, in MariaDB,
-- with a few service-impacting tickets. ent_site_id is the site id of the ERNI export (its third
-- column), which the pm ERNI agent maps to the nominal site id.
--   mysql -uroot < stubs/remedy/ars.sql
CREATE DATABASE IF NOT EXISTS ars;
USE ars;
DROP TABLE IF EXISTS utran_tt, utran_tt_resolved;
CREATE TABLE utran_tt (
  tt_num VARCHAR(20), ent_site_id VARCHAR(20), submitter_create_date DATETIME, assignee_group VARCHAR(60),
  urgency VARCHAR(20), state VARCHAR(20), problem_description VARCHAR(300), last_modified_by VARCHAR(30),
  modified_date DATETIME, service_impact VARCHAR(3)
);
CREATE TABLE utran_tt_resolved LIKE utran_tt;
INSERT INTO utran_tt VALUES
  ('TT0001', 'CR1011', '2026-12-16 08:00:00', 'RAN, North', 'High', 'Assigned', 'Cell down, no traffic', 'jdoe', '2026-12-16 09:30:00', 'Yes'),
  ('TT0002', 'CR2011', '2026-12-16 10:00:00', 'RAN North', 'Low', 'Assigned', 'Alarm flapping', 'jdoe', NULL, 'No'),
  ('TT0003', 'CR9999', '2026-12-16 11:00:00', 'RAN North', 'Medium', 'Assigned', 'Site not in ERNI', 'jdoe', NULL, 'Yes');
INSERT INTO utran_tt_resolved VALUES
  ('TT0000', 'CR2011', '2026-12-15 07:00:00', 'RAN South', 'High', 'Closed', 'Power outage', 'asmith', '2026-12-15 12:00:00', 'Yes');
