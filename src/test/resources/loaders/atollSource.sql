-- a small Atoll planning source (Oracle's Sites/UTransmitters/UCells layout) for AtollConfigLoader
CREATE TABLE Sites (name VARCHAR(20), longitude DOUBLE, latitude DOUBLE);
CREATE TABLE UTransmitters (site_name VARCHAR(20), tx_id VARCHAR(20), azimut INT);
CREATE TABLE UCells (cell_id VARCHAR(20), tx_id VARCHAR(20), "2g_nb" VARCHAR(10));
INSERT INTO Sites VALUES ('SITE1', 13.4, 52.5), ('SITE2', 13.5, 52.6);
INSERT INTO UTransmitters VALUES ('SITE1', 'TX1', 120);
INSERT INTO UCells VALUES ('CELL1', 'TX1', 'n1');
