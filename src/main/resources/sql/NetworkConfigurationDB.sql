-- The network configuration (NC) database of a topology agent, for MySQL/MariaDB. Each topology
-- agent has its own database, named by the path of its integration data set's URI
-- (jdbc://user:password@host:port/<db>/). NetworkConfigurationDB runs this file when the database
-- has no Object table; by hand (the mysql client reads the DELIMITER lines):
--   mysql -uroot -e 'CREATE DATABASE IF NOT EXISTS Femto' && mysql -uroot Femto < NetworkConfigurationDB.sql
--
-- Loaders write ObjectType, Object and Attribute between {call initializeDataLoad(ts)} and
-- {call finalizeDataLoad}. ValueHistory holds, per attribute, each value with the load time from
-- which it held; a NULL value means the attribute (or its object) was gone from that load on.

CREATE TABLE IF NOT EXISTS ObjectType (
  id SMALLINT UNSIGNED NOT NULL AUTO_INCREMENT,
  name VARCHAR(100) NOT NULL,
  PRIMARY KEY (id),
  UNIQUE KEY (name)
) ENGINE=MyISAM DEFAULT CHARSET=latin1;

-- present: seen in the latest load (initializeDataLoad clears it, the loaders set it again)
CREATE TABLE IF NOT EXISTS Object (
  id INT UNSIGNED NOT NULL AUTO_INCREMENT,
  dn VARCHAR(255) NOT NULL,
  typeId SMALLINT UNSIGNED NOT NULL DEFAULT 0,
  present BOOLEAN NOT NULL DEFAULT TRUE,
  PRIMARY KEY (id),
  UNIQUE KEY (dn),
  KEY (typeId)
) ENGINE=MyISAM DEFAULT CHARSET=latin1;

-- loadId: the DataLoad that last wrote the row (set by the triggers below)
CREATE TABLE IF NOT EXISTS Attribute (
  id INT UNSIGNED NOT NULL AUTO_INCREMENT,
  objectId INT UNSIGNED NOT NULL,
  name VARCHAR(100) NOT NULL,
  valueNo SMALLINT UNSIGNED NOT NULL DEFAULT 1,
  value TEXT,
  deleted BOOLEAN NOT NULL DEFAULT FALSE,
  loadId INT UNSIGNED,
  PRIMARY KEY (id),
  UNIQUE KEY (objectId, name, valueNo),
  KEY (name)
) ENGINE=MyISAM DEFAULT CHARSET=latin1;

CREATE TABLE IF NOT EXISTS AttributeType (
  objectTypeId SMALLINT UNSIGNED NOT NULL,
  name VARCHAR(100) NOT NULL,
  multiValue BOOLEAN DEFAULT FALSE,
  composite BOOLEAN DEFAULT FALSE,
  PRIMARY KEY (objectTypeId, name)
) ENGINE=MyISAM DEFAULT CHARSET=latin1;

CREATE TABLE IF NOT EXISTS ValueHistory (
  attributeId INT UNSIGNED NOT NULL,
  tstamp TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
  value TEXT,
  PRIMARY KEY (attributeId, tstamp),
  KEY (tstamp)
) ENGINE=MyISAM DEFAULT CHARSET=latin1;

-- one row per initializeDataLoad; the latest one is the load in progress or the last load
CREATE TABLE IF NOT EXISTS DataLoad (
  id INT UNSIGNED NOT NULL AUTO_INCREMENT,
  tstamp TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (id)
) ENGINE=MyISAM DEFAULT CHARSET=latin1;

-- values sent to the OSS through the ossupdate agent (E3GAgent's database)
CREATE TABLE IF NOT EXISTS ValueUpdate (
  objectDn VARCHAR(255) NOT NULL,
  attributeName VARCHAR(100) NOT NULL,
  value TEXT,
  userName VARCHAR(64),
  tstamp TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP
) ENGINE=MyISAM DEFAULT CHARSET=latin1;

DROP TRIGGER IF EXISTS AttributeInserted;
DROP TRIGGER IF EXISTS AttributeLoaded;
DROP TRIGGER IF EXISTS AttributeHistory;
DROP PROCEDURE IF EXISTS initializeDataLoad;
DROP PROCEDURE IF EXISTS finalizeDataLoad;
DROP PROCEDURE IF EXISTS clearAll;

DELIMITER //

CREATE TRIGGER AttributeInserted BEFORE INSERT ON Attribute FOR EACH ROW
BEGIN
  SET NEW.loadId = (SELECT MAX(id) FROM DataLoad);
END //

-- a new attribute: its first value
CREATE TRIGGER AttributeHistory AFTER INSERT ON Attribute FOR EACH ROW
BEGIN
  INSERT INTO ValueHistory(attributeId, tstamp, value)
    VALUES(NEW.id, COALESCE((SELECT tstamp FROM DataLoad ORDER BY id DESC LIMIT 1), NOW()), NEW.value)
    ON DUPLICATE KEY UPDATE value = VALUES(value);
END //

-- a loader writing an existing attribute (INSERT ... ON DUPLICATE KEY UPDATE): the row is seen
-- again and a changed (or returning) value goes to the history. An update that sets deleted
-- itself (finalizeDataLoad) is left as it is.
CREATE TRIGGER AttributeLoaded BEFORE UPDATE ON Attribute FOR EACH ROW
BEGIN
  IF NEW.deleted = OLD.deleted THEN
    SET NEW.loadId = (SELECT MAX(id) FROM DataLoad);
    IF OLD.deleted OR NOT (NEW.value <=> OLD.value) THEN
      INSERT INTO ValueHistory(attributeId, tstamp, value)
        VALUES(NEW.id, COALESCE((SELECT tstamp FROM DataLoad ORDER BY id DESC LIMIT 1), NOW()), NEW.value)
        ON DUPLICATE KEY UPDATE value = VALUES(value);
    END IF;
    SET NEW.deleted = FALSE;
  END IF;
END //

-- starts a load taken at ts: every object counts as gone until the loader writes it again
CREATE PROCEDURE initializeDataLoad(IN ts TIMESTAMP)
BEGIN
  INSERT INTO DataLoad(tstamp) VALUES(ts);
  UPDATE Object SET present = FALSE;
END //

-- ends a load: the attributes that the load did not write (those of gone objects among them) are
-- marked deleted, with a NULL value in the history
CREATE PROCEDURE finalizeDataLoad()
BEGIN
  DECLARE curLoad INT UNSIGNED;
  DECLARE curTs TIMESTAMP;
  SELECT id, tstamp INTO curLoad, curTs FROM DataLoad ORDER BY id DESC LIMIT 1;
  IF curLoad IS NOT NULL THEN
    INSERT INTO ValueHistory(attributeId, tstamp, value)
      SELECT id, curTs, NULL FROM Attribute
      WHERE deleted = FALSE AND (loadId IS NULL OR loadId <> curLoad)
      ON DUPLICATE KEY UPDATE value = VALUES(value);
    UPDATE Attribute SET deleted = TRUE
      WHERE deleted = FALSE AND (loadId IS NULL OR loadId <> curLoad);
  END IF;
END //

-- empties the loaded data; ObjectType stays (some loaders read their type ids from it)
CREATE PROCEDURE clearAll()
BEGIN
  DELETE FROM Attribute;
  DELETE FROM Object;
  DELETE FROM ValueHistory;
  DELETE FROM AttributeType;
  DELETE FROM DataLoad;
END //

DELIMITER ;
