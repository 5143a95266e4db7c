create table if not exists um_address (
    address_id int auto_increment primary key,
    address_code varchar(64),
    user_code varchar(64),
    user_name varchar(128),
    tenant_code varchar(64),
    address_member varchar(128),
    address_detail varchar(512),
    address_default int,
    data_state int,
    address_type varchar(32)
);
create table if not exists um_userinfo (
    userinfo_code varchar(64),
    userinfo_name varchar(128),
    tenant_code varchar(64),
    primary key (userinfo_code, tenant_code)
);
