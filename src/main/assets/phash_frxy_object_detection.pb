[
 {
  "finger": -1085102592571150096,
  "mRect": {
   "left": 150,
   "top": 20,
   "right": 180,
   "bottom": 50
  },
  "mName": "0"
 },
 {
  "finger": -3689348814741910324,
  "mRect": {
   "left": 230,
   "top": 20,
   "right": 260,
   "bottom": 50
  },
  "mName": "1"
 },
 {
  "finger": -71777214294589696,
  "mRect": {
   "left": 310,
   "top": 20,
   "right": 340,
   "bottom": 50
  },
  "mName": "2"
 },
 {
  "finger": -6172840429334713771,
  "mRect": {
   "left": 200,
   "top": 90,
   "right": 240,
   "bottom": 120
  },
  "mName": "3"
 },
 {
  "finger": -1085102592571150096,
  "mRect": {
   "left": 20,
   "top": 20,
   "right": 50,
   "bottom": 50
  },
  "mName": "4"
 },
 {
  "finger": -3689348814741910324,
  "mRect": {
   "left": 100,
   "top": 20,
   "right": 130,
   "bottom": 50
  },
  "mName": "5"
 },
 {
  "finger": -71777214294589696,
  "mRect": {
   "left": 180,
   "top": 20,
   "right": 210,
   "bottom": 50
  },
  "mName": "6"
 },
 {
  "finger": -6172840429334713771,
  "mRect": {
   "left": 70,
   "top": 90,
   "right": 110,
   "bottom": 120
  },
  "mName": "7"
 }
]