CREATE TABLE fensazo_categories (cat_id TEXT PRIMARY KEY, cat_name TEXT, cat_main_image TEXT, cat_thumb_image TEXT, cat_ad_count INTEGER, children TEXT);
CREATE TABLE fensazo_cities (city_name TEXT, city_state TEXT);
