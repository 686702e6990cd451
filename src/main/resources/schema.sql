CREATE TABLE IF NOT EXISTS `user` (
    id INT PRIMARY KEY,
    name VARCHAR(64),
    phone VARCHAR(20),
    wx_name VARCHAR(64),
    open_id VARCHAR(64),
    cover VARCHAR(255),
    balance DOUBLE DEFAULT 0,
    addr_id INT,
    enabled INT DEFAULT 1,
    create_date DATETIME DEFAULT CURRENT_TIMESTAMP,
    login_date DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS address (
    id INT AUTO_INCREMENT PRIMARY KEY,
    user_id INT,
    name VARCHAR(64),
    phone VARCHAR(20),
    detail VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS category (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS book (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(128),
    category_id INT
) DEFAULT CHARSET = utf8mb4;

-- 每本书每种品相的库存
CREATE TABLE IF NOT EXISTS book_stock (
    book_id INT,
    `condition` INT,
    stock INT DEFAULT 0,
    PRIMARY KEY (book_id, `condition`)
);

CREATE TABLE IF NOT EXISTS cart (
    id INT AUTO_INCREMENT PRIMARY KEY,
    user_id INT,
    book_id INT,
    `condition` INT,
    selected INT DEFAULT 1
);

CREATE TABLE IF NOT EXISTS user_operation_record (
    user_id INT,
    category_id INT
);

CREATE TABLE IF NOT EXISTS coupon (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64),
    amount DOUBLE
) DEFAULT CHARSET = utf8mb4;

-- 发放给用户的优惠券
CREATE TABLE IF NOT EXISTS user_coupon (
    id INT AUTO_INCREMENT PRIMARY KEY,
    user_id INT,
    coupon_id INT
);
