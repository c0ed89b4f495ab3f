CREATE TABLE [City] (
  [CityName] VARCHAR(50) NOT NULL,
  [NameSort] VARCHAR(2)  NOT NULL
);
INSERT INTO City (CityName, NameSort) VALUES
 ('北京','B'),('成都','C'),('重庆','C'),('长沙','C'),('大连','D'),('福州','F'),('广州','G'),('杭州','H'),
 ('合肥','H'),('济南','J'),('昆明','K'),('南京','N'),('青岛','Q'),('上海','S'),('深圳','S'),('天津','T'),
 ('武汉','W'),('西安','X'),('郑州','Z');
