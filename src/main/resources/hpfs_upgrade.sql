create table t_hpfs_devconfig (fbusinesskey varchar(100) not null primary key, fbusinessvalue varchar(100));
create table t_hpfs_licensedetail (fid bigint not null primary key, fnumber varchar(100));
create table t_hpfs_chgactiontpl (fid bigint not null primary key, fnumber varchar(100));
create table t_hpfs_chgruletpl (fid bigint not null primary key, fnumber varchar(100));
insert into t_hpfs_devconfig (fbusinesskey, fbusinessvalue) values ('hpfs_switch_new_file', '0');
insert into t_hpfs_devconfig (fbusinesskey, fbusinessvalue) values ('hpfs_chgactiontpl_new', 'false');
insert into t_hpfs_devconfig (fbusinesskey, fbusinessvalue) values ('hpfs_chgruletpl_new', 'false');
