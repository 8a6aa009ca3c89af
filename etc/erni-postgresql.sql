-- The PostgreSQL table of the pm ERNI agent (pm/ERNI/ConfigDB: DELETE FROM ERNI, then one
-- INSERT INTO ERNI VALUES(...) per row of the ERNI export). Its database is named by the agent's
-- datasetschemafile, e.g. jdbc://postgres:postgres@127.0.0.1:5432/pm_erni/:
--   psql -h 127.0.0.1 -U postgres -c 'CREATE DATABASE pm_erni'; psql -h 127.0.0.1 -U postgres -d pm_erni -f etc/erni-postgresql.sql
CREATE TABLE IF NOT EXISTS ERNI (
  Tech VARCHAR(2), NominalID VARCHAR(20), SiteId VARCHAR(20), SiteName VARCHAR(70), RNC VARCHAR(20),
  CellReference VARCHAR(20), CId VARCHAR(20), UARFCN VARCHAR(20), LocalCellId VARCHAR(20),
  Status VARCHAR(20), Longitude VARCHAR(20), Latitude VARCHAR(20), Azimuth VARCHAR(20), BW VARCHAR(20),
  IntegrationDate VARCHAR(20)
);
