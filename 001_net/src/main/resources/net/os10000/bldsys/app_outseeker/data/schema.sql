create table mail_raw ( msg varchar(998), att varchar(999), val clob );
create table filenames ( msg varchar(998), fnm varchar(999), id integer );
create table parsed ( id integer, raw_len bigint, cook_len bigint );
create table compared ( msg varchar(998), id integer );
create table pairs ( a integer, b integer, metric double );
create table dict ( word varchar(999), id integer );
create view duplex_pairs ( a, b, metric ) as select a, b, metric from pairs union all select b, a, metric from pairs
