-- The consistency-check database CheckDB (MySQL/MariaDB), shared by all agents: the report groups
-- write their result tables (<name> and <name>_HIS) and one CheckSummary row each in it, the osscc
-- agents their checks and errors. NetworkConfigurationDB runs this file when CheckDB has no
-- CheckSummary table; by hand:  mysql -uroot < CheckDB.sql

CREATE DATABASE IF NOT EXISTS CheckDB;
USE CheckDB;

-- one row per result table: its report group, the time of its last run and its row count
CREATE TABLE IF NOT EXISTS CheckSummary (
  name VARCHAR(64) NOT NULL,
  groupId VARCHAR(64),
  tstamp TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
  errors INT NOT NULL DEFAULT 0,
  PRIMARY KEY (name)
) ENGINE=MyISAM DEFAULT CHARSET=latin1;

CREATE TABLE IF NOT EXISTS OSS_2G_Check (
  id int,
  name varchar(64) NOT NULL DEFAULT '',
  description varchar(300) NOT NULL DEFAULT '',
  PRIMARY KEY (id)
) ENGINE=MyISAM DEFAULT CHARSET=latin1;

CREATE TABLE IF NOT EXISTS OSS_2G_Check_Error (
  checkId int,
  moi varchar(200) NOT NULL DEFAULT '',
  description varchar(300) NOT NULL DEFAULT '',
  PRIMARY KEY (checkId, moi, description)
) ENGINE=MyISAM DEFAULT CHARSET=latin1;

CREATE TABLE IF NOT EXISTS OSS_3G_Check (
  id int,
  name varchar(64) NOT NULL DEFAULT '',
  description varchar(300) NOT NULL DEFAULT '',
  PRIMARY KEY (id)
) ENGINE=MyISAM DEFAULT CHARSET=latin1;

CREATE TABLE IF NOT EXISTS OSS_3G_Check_Error (
  checkId int,
  moi varchar(200) NOT NULL DEFAULT '',
  description varchar(300) NOT NULL DEFAULT '',
  PRIMARY KEY (checkId, moi, description)
) ENGINE=MyISAM DEFAULT CHARSET=latin1;
