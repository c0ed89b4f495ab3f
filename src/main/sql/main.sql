PRAGMA journal_mode = DELETE;
PRAGMA user_version = 1;

CREATE TABLE [Config] (            -- AppConfig key/value store. Ship EMPTY (see 2.3)
  [Name]  VARCHAR(100) NOT NULL,
  [Value] TEXT
);

CREATE TABLE [MedicineLib] (       -- read-only drug catalogue
  [Id]           INTEGER PRIMARY KEY AUTOINCREMENT,
  [CommonName]   VARCHAR(100),
  [SaleName]     VARCHAR(100),
  [Usage]        VARCHAR(20),      -- must equal R.array.add_medicine_category[0] / [1]
  [Kind]         VARCHAR(50),
  [Indications]  TEXT,
  [Firm]         VARCHAR(100),
  [Property]     VARCHAR(50),      -- optional: class fields that are never read or written
  [Formulations] VARCHAR(50),      -- optional
  [Frequency]    VARCHAR(50),      -- optional
  [Units]        VARCHAR(20)       -- optional
);

CREATE TABLE [MyMedicine] (
  [Id] INTEGER PRIMARY KEY AUTOINCREMENT, [Uid] VARCHAR(20), [Mid] INTEGER, [Name] VARCHAR(100),
  [Usage] VARCHAR(20), [Frequency] VARCHAR(20), [Amount] VARCHAR(20), [Units] VARCHAR(20),
  [BeginEatDate] VARCHAR(20), [EditLocalDate] LONG, [EatState] INTEGER, [StopEatDate] VARCHAR(20),
  [DateStr] VARCHAR(20), [TimeFlag] LONG, [UpdateState] INTEGER
);

CREATE TABLE [MyBlood] (           -- blood glucose. "state" is lower case on purpose
  [Id] INTEGER PRIMARY KEY AUTOINCREMENT, [Uid] VARCHAR(20), [Type] INTEGER, [Code] INTEGER,
  [Temperature] DOUBLE, [Value] DOUBLE, [Time] LONG, [state] INTEGER, [DateStr] VARCHAR(20),
  [OtherContent] TEXT, [TimeFlag] LONG, [UpdateState] INTEGER,
  [TestType] INTEGER DEFAULT 0     -- optional: AppStartActivity adds it when missing
);

CREATE TABLE [MyPedometerData] (   -- CalorieSum/CalorieBase/CaloriePlan come from step 2: do NOT add them
  [Id] INTEGER PRIMARY KEY AUTOINCREMENT, [Uid] VARCHAR(20), [StartTime] LONG, [EndTime] LONG,
  [UsedTime] LONG, [Steps] INTEGER, [Distance] INTEGER, [Calorie] INTEGER, [Completion] INTEGER,
  [DateStr] VARCHAR(20), [OtherContent] TEXT, [TimeFlag] LONG, [UpdateState] INTEGER
);

CREATE TABLE [MyPedometerDataSum] (
  [Id] INTEGER PRIMARY KEY AUTOINCREMENT, [Uid] VARCHAR(20), [DateMonth] VARCHAR(20), [Day] INTEGER,
  [StepSum] INTEGER, [CalorieSum] INTEGER, [UsedTimeSum] LONG, [CompletionSum] INTEGER,
  [TimeFlag] LONG, [UpdateState] INTEGER
);

CREATE TABLE [MyReminderData] (
  [Id] INTEGER PRIMARY KEY AUTOINCREMENT, [Uid] VARCHAR(20), [Name] VARCHAR(100), [Type] INTEGER,
  [Repeat] INTEGER, [Enable] INTEGER, [Time1] LONG, [Time2] LONG, [Time3] LONG, [Time4] LONG,
  [Time5] LONG, [Time6] LONG, [Time7] LONG, [Time8] LONG, [TimeMask] INTEGER, [Refresh] LONG,
  [UpdateState] INTEGER
);

CREATE TABLE [MyReminderAlarm] (
  [Id] INTEGER PRIMARY KEY AUTOINCREMENT, [Name] VARCHAR(100), [Type] VARCHAR(20), [Reminder] INTEGER,
  [Year] INTEGER, [Month] INTEGER, [Day] INTEGER, [Hour] INTEGER, [Minute] INTEGER
);

CREATE TABLE [MyWeight] (          -- "time" is lower case on purpose (the parser reads key "time")
  [Id] INTEGER PRIMARY KEY AUTOINCREMENT, [Uid] VARCHAR(20), [Date] VARCHAR(20), [time] VARCHAR(20),
  [Weight] DOUBLE, [TimeFlag] LONG, [UpdateState] INTEGER
);

CREATE TABLE [MyFoodManagerWrite] (
  [Id] INTEGER PRIMARY KEY AUTOINCREMENT, [Uid] VARCHAR(20), [DateTime] VARCHAR(20), [Breakfast] TEXT,
  [Lunch] TEXT, [Dinner] TEXT, [DefaultWrite] TEXT, [DateStr] VARCHAR(20), [TimeFlag] LONG,
  [UpdateState] INTEGER
);

CREATE TABLE [MyFoodPic] (
  [Id] INTEGER PRIMARY KEY AUTOINCREMENT, [Uid] VARCHAR(20), [Path] TEXT, [DateTime] VARCHAR(20),
  [TimeFlag] LONG, [PicType] INTEGER, [EatTimeFlag] LONG, [UpdateState] INTEGER
);

INSERT INTO MedicineLib (CommonName, SaleName, Usage, Kind, Indications, Firm) VALUES
 ('盐酸二甲双胍片','格华止','口服','双胍类','2型糖尿病',''),
 ('格列美脲片','亚莫利','口服','磺脲类','2型糖尿病',''),
 ('阿卡波糖片','拜唐苹','口服','α-糖苷酶抑制剂','2型糖尿病',''),
 ('格列齐特缓释片','达美康','口服','磺脲类','2型糖尿病',''),
 ('瑞格列奈片','诺和龙','口服','格列奈类','2型糖尿病',''),
 ('门冬胰岛素注射液','诺和锐','皮下注射','速效胰岛素类似物','糖尿病',''),
 ('甘精胰岛素注射液','来得时','皮下注射','长效胰岛素类似物','糖尿病',''),
 ('生物合成人胰岛素注射液','诺和灵R','皮下注射','短效胰岛素','糖尿病','');
